package unnamed;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Process-wide holder. All state is static, so the selected spec and the bitmaps are shared by
 * every caller until a setter replaces them.
 */
public final class PhotoTemplates {
    public static final PhotoTemplates INSTANCE;
    public static CertificateSpec selectedSpec;
    /**
     * Each delegate wraps the matching *PhotoSpecs object. The getters cast its getValue() to
     * List<CertificateSpec>.
     */
    public static final vt oneInchSpecs$delegate;
    public static final vt smallOneInchSpecs$delegate;
    public static final vt examSpecs$delegate;
    public static final vt certificateSpecs$delegate;
    public static final vt visaSpecs$delegate;
    /**
     * Held until replaced. Passing null to the setter drops the reference.
     */
    public static Bitmap previewBitmap;
    public static Bitmap cropBitmap;

    static {
        PhotoTemplates photoTemplates = new PhotoTemplates();
        INSTANCE = photoTemplates;
        oneInchSpecs$delegate = zt.a(OneInchPhotoSpecs.INSTANCE);
        smallOneInchSpecs$delegate = zt.a(SmallOneInchPhotoSpecs.INSTANCE);
        examSpecs$delegate = zt.a(ExamPhotoSpecs.INSTANCE);
        certificateSpecs$delegate = zt.a(CertificatePhotoSpecs.INSTANCE);
        visaSpecs$delegate = zt.a(VisaPhotoSpecs.INSTANCE);
    }

    public final Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    public final CertificateSpec getSelectedSpec() {
        return selectedSpec;
    }

    public final List<CertificateSpec> getExamSpecs() {
        // Unchecked cast. It fails at runtime if the delegate's value is not a list.
        return (List) examSpecs$delegate.getValue();
    }

    public final List<CertificateSpec> getOneInchSpecs() {
        return (List) oneInchSpecs$delegate.getValue();
    }

    public final List<CertificateSpec> getSmallOneInchSpecs() {
        return (List) smallOneInchSpecs$delegate.getValue();
    }

    public final List<CertificateSpec> getCertificateSpecs() {
        return (List) certificateSpecs$delegate.getValue();
    }

    public final Bitmap getCropBitmap() {
        return cropBitmap;
    }

    public final List<CertificateSpec> getVisaSpecs() {
        return (List) visaSpecs$delegate.getValue();
    }


    public final void setPreviewBitmap(Bitmap value) {
        previewBitmap = value;
    }

    public final void setSelectedSpec(CertificateSpec value) {
        selectedSpec = value;
    }

    public final void setCropBitmap(Bitmap value) {
        cropBitmap = value;
    }
}
