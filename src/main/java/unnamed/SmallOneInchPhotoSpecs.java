/*
 * Supplies, as a zero-argument Kotlin function, eight photo sizes with ids 200 to 207, ordered
 * from 小一寸 up to 四寸, invoked once through PhotoTemplates' lazy delegate.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SmallOneInchPhotoSpecs extends Lambda<List<? extends CertificateSpec>> implements Function0<List<? extends CertificateSpec>> {
    public static final SmallOneInchPhotoSpecs INSTANCE;

    @Override
    public final List<CertificateSpec> invoke() {
        // In every entry the second size is about 11.8 times the first, e.g. 76*100 against
        // 898*1180.
        List<CertificateSpec> certificateSpecList = CollectionsKt.listOf(new CertificateSpec[]{
                new CertificateSpec(200, "小一寸", "22*32", "260*378"),
                new CertificateSpec(201, "一寸", "25*35", "295*413"),
                new CertificateSpec(202, "大一寸", "33*48", "390*567"),
                new CertificateSpec(203, "小二寸", "35*45", "413*531"),
                new CertificateSpec(204, "二寸", "35*49", "413*579"),
                new CertificateSpec(205, "大二寸", "35*53", "413*625"),
                new CertificateSpec(206, "三寸", "55*84", "650*992"),
                new CertificateSpec(207, "四寸", "76*100", "898*1180")
        });
        return certificateSpecList;
    }

    static {
        SmallOneInchPhotoSpecs smallOneInchPhotoSpecs = new SmallOneInchPhotoSpecs();
        INSTANCE = smallOneInchPhotoSpecs;
    }

    public SmallOneInchPhotoSpecs() {
        // Arity 0 matches Function0.
        super(0);
    }
}
