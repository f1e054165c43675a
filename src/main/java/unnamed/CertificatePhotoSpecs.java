/*
 * Supplies, as a zero-argument Kotlin function, the document photo specs with ids 400 to 409;
 * PhotoTemplates wraps INSTANCE in a lazy delegate, so it is invoked once there.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CertificatePhotoSpecs extends Lambda<List<? extends CertificateSpec>> implements Function0<List<? extends CertificateSpec>> {
    public static final CertificatePhotoSpecs INSTANCE;

    @Override
    public final List<CertificateSpec> invoke() {
        // Each call builds a new list. In 8 of the 10 entries the second size string is about 11.8
        // times the first, e.g. 25*35 against 295*413.
        return CollectionsKt.listOf(new CertificateSpec[]{
                new CertificateSpec(400, "社保证", "26*32", "306*377"),
                new CertificateSpec(401, "健康证", "25*35", "295*413"),
                new CertificateSpec(402, "警官证", "34*45", "401*531"),
                new CertificateSpec(403, "人力资源资格证", "14*18", "165*212"),
                new CertificateSpec(404, "普通话", "33*48", "389*566"),
                new CertificateSpec(405, "考研照", "33*48", "389*566"),
                new CertificateSpec(406, "医师资格考试", "25*35", "295*413"),
                new CertificateSpec(407, "驾驶证", "22*32", "260*378"),
                new CertificateSpec(408, "居住证", "26*32", "358*441"),
                new CertificateSpec(409, "导游证", "25*35", "285*385")
        });
    }

    static {
        CertificatePhotoSpecs certificatePhotoSpecs = new CertificatePhotoSpecs();
        INSTANCE = certificatePhotoSpecs;
    }

    public CertificatePhotoSpecs() {
        // Arity 0 matches the Function0 interface this class implements.
        super(0);
    }
}
