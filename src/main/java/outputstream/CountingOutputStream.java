package outputstream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes every write through to the wrapped stream and adds the number of bytes written to a
 * running total; close does not reset it, so callers such as MediaStoreTarget can read the size
 * after closing.
 */
public class CountingOutputStream extends OutputStream {

	private OutputStream out;
	private long count;

	public CountingOutputStream(OutputStream srcStream) {
		out = srcStream;
	}

	public long getCount() {
		return count;
	}

	@Override
	public void close() throws IOException {
		out.close();
	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	@Override
	public void write(int oneByte) throws IOException {
		out.write(oneByte);
		count++;
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		out.write(buffer);
		if (buffer != null) {
			count += buffer.length;
		}
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		out.write(buffer, offset, count);
		// The parameter shadows the field, hence this.count; the total grows only after the
		// wrapped write returns without throwing.
		this.count += count;
	}

}
