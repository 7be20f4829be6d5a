/*
 * Serves pdqbind URLs by reading the URL path as a resource name through an ArchiveClassLoader.
 * The stream it gets back is passed to a connection object that needs no separate connect step.
 */
package sun.net.www.protocol.pdqbind;

import com.ibm.pdq.runtime.internal.FileLoader;
import com.ibm.pdq.tools.internal.binder.classloaders.ArchiveClassLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {
    
	private final ArchiveClassLoader classLoader_;
	
	public Handler(ArchiveClassLoader classLoader) {
		classLoader_ = classLoader;
	}
	
    public Handler() {
    	// The no-argument form takes its loader from FileLoader.binderClassLoader, and the cast
    	// throws ClassCastException if that is not an ArchiveClassLoader.
    	classLoader_ = (ArchiveClassLoader) FileLoader.binderClassLoader.get();
	}

	@Override
    protected URLConnection openConnection(URL u) throws IOException 
	{
		InputStream ins = classLoader_.loadResourceAsStream(u.getPath());
		// A missing resource becomes an IOException here, at open time, instead of a null stream
		// later.
		if (ins == null)
			throw new IOException("Unable to open connection to " + u.getPath());
		
		return new PDQURLConnection(u, ins);		
    }
	
	class PDQURLConnection extends URLConnection
	{
		InputStream ins_;

		public PDQURLConnection(URL url, InputStream ins) {
			super(url);
			this.ins_ = ins;
		}

		@Override
		public void connect() throws IOException {
			// Nothing to set up, because the stream already exists when this connection is built.
			return;
		}
		
		@Override
		public InputStream getInputStream() throws IOException
		{
			// Returns the same stream on every call, so all callers share its read position.
			return ins_;
		}
		
	};
}
