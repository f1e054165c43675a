/*
 * Supplies, as a zero-argument Kotlin function, fourteen exam photo specs with ids 300 to 313,
 * invoked once through PhotoTemplates' lazy delegate.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ExamPhotoSpecs extends Lambda<List<? extends CertificateSpec>> implements Function0<List<? extends CertificateSpec>> {
    public static final ExamPhotoSpecs INSTANCE;

    @Override
    public final List<CertificateSpec> invoke() {
        // Names may repeat across lists under different ids, e.g. 普通话水平考试 is 307 here and 103 in
        // the one-inch list, so an id, not a name, identifies one entry.
        return CollectionsKt.listOf(new CertificateSpec[]{new CertificateSpec(300, "教师资格证", "32*43", "377*507"), new CertificateSpec(301, "全国计算机等级考试", "33*48", "390*567"), new CertificateSpec(302, "英语四六级考试", "26*37", "307*437"), new CertificateSpec(303, "英语专业四八级考试", "25*35", "295*423"), new CertificateSpec(304, "研究生网报照片", "45*60", "531*709"), new CertificateSpec(305, "研究生考试", "40*54", "480*640"), new CertificateSpec(306, "在职研究生考试", "33*48", "390*567"), new CertificateSpec(307, "普通话水平考试", "33*48", "390*567"), new CertificateSpec(308, "护士资格证", "25*35", "295*413"), new CertificateSpec(309, "韩语考试", "30*40", "354*472"), new CertificateSpec(310, "日语考试", "30*40", "354*472"), new CertificateSpec(311, "公务员考试", "35*45", "413*531"), new CertificateSpec(312, "会计师", "25*35", "295*413"), new CertificateSpec(313, "国家司法考试", "35*53", "413*625")});
    }

    static {
        ExamPhotoSpecs examPhotoSpecs = new ExamPhotoSpecs();
        INSTANCE = examPhotoSpecs;
    }

    public ExamPhotoSpecs() {
        // Arity 0 matches Function0.
        super(0);
    }
}
