/*
 * Supplies, as a zero-argument Kotlin function, the one-inch photo specs with ids 100 to 109,
 * invoked once through PhotoTemplates' lazy delegate.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class OneInchPhotoSpecs extends Lambda<List<? extends CertificateSpec>> implements Function0<List<? extends CertificateSpec>> {
    public static final OneInchPhotoSpecs INSTANCE;

    @Override
    public final List<CertificateSpec> invoke() {
        // Several entries repeat specs from the exam and document lists under other ids. In 9 of
        // 10 entries the second size is about 11.8 times the first, e.g. 33*48 against 390*567.
        return CollectionsKt.listOf(new CertificateSpec[]{
                new CertificateSpec(100, "一寸", "25*35", "295*413"),
                new CertificateSpec(101, "大一寸", "33*48", "390*567"),
                new CertificateSpec(102, "二寸", "35*49", "413*579"),
                new CertificateSpec(103, "普通话水平考试", "33*48", "390*567"),
                new CertificateSpec(104, "全国计算机等级考试", "33*48", "390*567"),
                new CertificateSpec(105, "英语四六级考试", "26*37", "307*437"),
                new CertificateSpec(106, "社保证", "26*32", "306*377"),
                new CertificateSpec(107, "健康证", "25*35", "295*413"),
                new CertificateSpec(108, "驾驶证", "22*32", "260*378"),
                new CertificateSpec(109, "居住证", "26*32", "358*441")
        });
    }

    static {
        OneInchPhotoSpecs oneInchPhotoSpecs = new OneInchPhotoSpecs();
        INSTANCE = oneInchPhotoSpecs;
    }

    public OneInchPhotoSpecs() {
        // Arity 0 matches Function0.
        super(0);
    }
}
