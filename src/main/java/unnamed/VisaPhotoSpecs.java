/*
 * Supplies, as a zero-argument Kotlin function, twelve visa and foreign-document photo specs with
 * ids 500 to 511, invoked once through PhotoTemplates' lazy delegate.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class VisaPhotoSpecs extends Lambda<List<? extends CertificateSpec>> implements Function0<List<? extends CertificateSpec>> {
    public static final VisaPhotoSpecs INSTANCE;

    @Override
    public final List<CertificateSpec> invoke() {
        // Most entries share 35*45 with 413*531. In every entry the second size is about 11.8
        // times the first, e.g. 51*51 against 601*601.
        return CollectionsKt.listOf(new CertificateSpec[]{
                new CertificateSpec(500, "美国证件", "51*51", "601*601"),
                new CertificateSpec(501, "日本证件", "45*45", "531*531"),
                new CertificateSpec(502, "英国证件", "35*45", "413*531"),
                new CertificateSpec(503, "韩国证件", "35*45", "413*531"),
                new CertificateSpec(504, "泰国证件", "35*45", "413*531"),
                new CertificateSpec(505, "越南证件", "35*45", "413*531"),
                new CertificateSpec(506, "法国证件", "35*45", "413*531"),
                new CertificateSpec(507, "澳大利亚证件", "35*45", "413*531"),
                new CertificateSpec(508, "瑞士签证", "35*45", "413*531"),
                new CertificateSpec(509, "俄罗斯签证", "35*45", "413*531"),
                new CertificateSpec(510, "新西兰签证", "76*102", "896*1203"),
                new CertificateSpec(511, "挪威签证", "35*45", "413*531")
        });
    }

    static {
        VisaPhotoSpecs visaPhotoSpecs = new VisaPhotoSpecs();
        INSTANCE = visaPhotoSpecs;
    }

    public VisaPhotoSpecs() {
        // Arity 0 matches Function0.
        super(0);
    }
}
