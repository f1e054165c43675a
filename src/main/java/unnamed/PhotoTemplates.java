/*
 * Holds the photo-size catalog and the current editing state: five spec lists, a selected spec and
 * two bitmaps. Each list comes from one of the Function0 singletons through a Kotlin lazy
 * delegate, so its spec objects are built on the first getter call and that same list is returned
 * afterward. The selected spec and bitmaps are plain static fields with no synchronization. They
 * are shared by all code that uses the setters and getters, and they stay null until set.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class PhotoTemplates {
    public static final PhotoTemplates INSTANCE;
    public static CertificateSpec selectedSpec;
    public static final Lazy oneInchSpecs$delegate;
    public static final Lazy smallOneInchSpecs$delegate;
    public static final Lazy examSpecs$delegate;
    public static final Lazy certificateSpecs$delegate;
    public static final Lazy visaSpecs$delegate;
    public static Bitmap previewBitmap;
    public static Bitmap cropBitmap;

    static {
        PhotoTemplates photoTemplates = new PhotoTemplates();
        INSTANCE = photoTemplates;
        // LazyKt.lazy in its default mode synchronizes the first computation, so concurrent first
        // calls still invoke the supplier only once.
        oneInchSpecs$delegate = LazyKt.lazy(OneInchPhotoSpecs.INSTANCE);
        smallOneInchSpecs$delegate = LazyKt.lazy(SmallOneInchPhotoSpecs.INSTANCE);
        examSpecs$delegate = LazyKt.lazy(ExamPhotoSpecs.INSTANCE);
        certificateSpecs$delegate = LazyKt.lazy(CertificatePhotoSpecs.INSTANCE);
        visaSpecs$delegate = LazyKt.lazy(VisaPhotoSpecs.INSTANCE);
    }

    public final Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    public final CertificateSpec getSelectedSpec() {
        return selectedSpec;
    }

    public final List<CertificateSpec> getExamSpecs() {
        // The cast is needed because the delegate fields are declared as raw Lazy.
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
