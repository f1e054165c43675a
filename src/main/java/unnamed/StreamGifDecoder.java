/*
 * Decodes GIF input streams by reading each stream fully into memory and passing the bytes to a
 * ByteBuffer GIF decoder. handles accepts a stream only when animation is not disabled in the
 * options and the header parsers report a GIF.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public class StreamGifDecoder implements ResourceDecoder<InputStream, GifDrawable> {

    public final ArrayPool arrayPool;

    public final ResourceDecoder<ByteBuffer, GifDrawable> byteBufferDecoder;

    public final List<ImageHeaderParser> parsers;

    public StreamGifDecoder(List<ImageHeaderParser> parsers, ResourceDecoder<ByteBuffer, GifDrawable> byteBufferDecoder, ArrayPool arrayPool) {
        this.parsers = parsers;
        this.byteBufferDecoder = byteBufferDecoder;
        this.arrayPool = arrayPool;
    }

    /**
     * Copies the stream in 16 KiB chunks until read returns -1. An IOException yields null instead
     * of propagating, and the stream is not closed here.
     */
    public static byte[] readStream(InputStream inputStream) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(16384);
        try {
            byte[] buffer = new byte[16384];
            while (true) {
                int read = inputStream.read(buffer);
                if (read != -1) {
                    byteArrayOutputStream.write(buffer, 0, read);
                } else {
                    byteArrayOutputStream.flush();
                    return byteArrayOutputStream.toByteArray();
                }
            }
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public Resource<GifDrawable> decode(@NonNull InputStream inputStream, int width, int height, @NonNull Options options) throws IOException {
        byte[] readStream = readStream(inputStream);
        // A failed read yields null, meaning no resource was decoded, instead of throwing an
        // exception.
        if (readStream == null) {
            return null;
        }
        // Width, height and options are passed to the ByteBuffer decoder unchanged.
        return this.byteBufferDecoder.decode(ByteBuffer.wrap(readStream), width, height, options);
    }

    @Override
    public boolean handles(@NonNull InputStream inputStream, @NonNull Options options) throws IOException {
        // The options check runs first, so when animation is disabled the stream's header is never
        // read.
        return !(options.get(GifOptions.DISABLE_ANIMATION)).booleanValue() && ImageHeaderParserUtils.getType(this.parsers, inputStream, this.arrayPool) == ImageHeaderParser.ImageType.GIF;
    }
}
