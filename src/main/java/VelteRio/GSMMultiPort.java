/*
 * Loads the native modem library and declares the native calls that talk to GSM modems by port
 * name. The first construction runs init. It finds the class's folder from its resource URL and,
 * if GSMMultiPort.dll is there, adds that folder to the loader's library search list and loads the
 * dll. It then loads GSMMultiPortForJ by name. The encoding and read-mode constants are the codes
 * callers pass to those calls, and checkdll and copy2Userdir let subclasses look for or stage a
 * library file.
 */
package VelteRio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLDecoder;
import java.security.AccessController;
import java.util.StringTokenizer;

import sun.security.action.GetPropertyAction;

public class GSMMultiPort {
	/**
	 * Static, so the loading in init is shared by all instances; once the flag is set, later
	 * constructions skip it.
	 */
	private static boolean isInit = false;

	private synchronized void init()
	{
		if (isInit) {
			return;
		}
		// The flag is set before any loading, so a failed load is not tried again by a later
		// construction.
		isInit = true;

		//intialize library absolutePath.
		final String dllName = "GSMMultiPort.dll";
		URL clsURL = this.getClass().getResource( "GSMMultiPort.class" ) ;
		String clspath = clsURL.getPath();
		String libpath = getPath(clspath);
		log("" + libpath);

		String dllPath = libpath + File.separator + dllName;
		File dllFile = new File(dllPath);
		if (dllFile.exists())
		{
			try
			{
				// Adding the folder to usr_paths lets the System.loadLibrary call below find
				// GSMMultiPortForJ in that folder as well as in the startup library path.
				int ar = addDir(libpath);
				log("Modify user.dir return:"+ar);
				System.load(dllPath);
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			log("can't find "+ dllName +" in "+libpath);
		}
		// Runs whether or not the dll was found, so a missing GSMMultiPortForJ throws
		// UnsatisfiedLinkError out of the constructor.
		System.loadLibrary("GSMMultiPortForJ");
	}

	private void log(String content)
	{
	}

	/**
	 * A jar path "file:/C:/lib/VelteRio.jar!/VelteRio/GSMMultiPort.class" gives "C:/lib". A folder
	 * path "/C:/app/VelteRio/GSMMultiPort.class" gives "C:/app". The result is then URL-decoded,
	 * so "%20" becomes a space.
	 */
	private String getPath(String source)
	{
		String path = "";

        // A jar URL path starts with "file:/", so 6 characters are dropped; a plain folder path
        // starts with a single "/".
        if(source.startsWith("file:/"))
        {
        	int pos = source.indexOf( "VelteRio.jar");
        	path = source.substring( 6 , pos - 1 );
        }
        else
        {
            int pos = source.indexOf( "VelteRio");
        	path = source.substring( 1 , pos - 1 );
        }
		try{
			// The path is decoded with the file.encoding property, read in a privileged block; if
			// decoding fails, the undecoded path is returned.
			path = URLDecoder.decode(path,
					AccessController.doPrivileged(
							new GetPropertyAction("file.encoding")));
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return path;
	}

	public GSMMultiPort()
	{
		init();
	}

    public static native String VelteRioAutoTest();

  public native boolean VelteRioInit( String device , String baudrate ,
  	 String initstring ,  String charset  ,  boolean swHandshake , String sn);

	public native String VelteRioGetSnInfo( String device , String baudrate );

  public native boolean VelteRioSMSsend( String device , String serviceCenterAddress , int encoding ,
														byte[] smscontent , String phonenumber , boolean requestStatusReport );

  public native String VelteRioSMSReadAll( String device , int selectOper );

  public native String VelteRioGetErrorMsg( String device );

  public native boolean VelteRioIsConn( String device );

  public native void VelteRioRelease( String device );

    /**
     * VelteRio_2 checks these codes: 8 turns on GB2312 conversion when sending, and 0 and 4 decide
     * how content is decoded when reading.
     */
    public static int ENCodeing_US = 0 ;
    public static int ENCodeing_BINARY = 4;
    public static int ENCodeing_GB2312 = 8 ;
    public static int ENCodeing_RESERVE = 12 ;
    public static int ReadSMS_ALL_DELETE = 0 ;
    public static int ReadSMS_ALL_READ_ONLY = 1 ;

    public static String Version = "2.0" ;

    // Appends s to the class loader's usr_paths via reflection.
    // Returns 1 if the path was added, 2 if it was already present.
    private int addDir(String s) throws IOException {
        try{
            // usr_paths is read and replaced as a whole array through reflection; a missing field
            // or refused access becomes an IOException.
            final Field field = ClassLoader.class.getDeclaredField("usr_paths");
            field.setAccessible(true);
            final String[] paths = (String[])field.get(null);
            for (int i = 0; i < paths.length; i++) {
                if (s.equals(paths[i])) {
                    return 2;
                }
            }
            final String[] tmp = new String[paths.length+1];
            System.arraycopy(paths,0,tmp,0,paths.length);
            tmp[paths.length] = s;
            field.set(null,tmp);
            return 1;
        }catch(IllegalAccessException e){
            throw new IOException("Failed to get permissions to set library path");
        }catch(NoSuchFieldException e){
            throw new IOException("Failed to get field handle to set library path");
        }
    }

    /**
     * Walks java.library.path split on ";" and returns true at the first entry whose folder holds
     * name. An entry that is a file stands for its parent folder, so "C:\lib\a.dll" checks
     * "C:\lib\" plus name. Returns false when no entry matches.
     */
    protected boolean checkdll( String name )
    {
            boolean br = false ;
			String libpath = System.getProperty("java.library.path");
			StringTokenizer st = new StringTokenizer( libpath , ";" );
			while( st.hasMoreElements() )
			{
					String pathName = st.nextToken() ;
					pathName = pathName.trim();
					File file = new File(pathName);
					String f = null ;
					if(file.isFile()){
							f = file.getParent();
					}else{
							f = pathName ;
					}

					String f2 = f + File.separator + name ;
					File file2 = new File(f2);
					if( file2.exists() )
					{
							br = true ;
							break ;
					}
   		}
   		return br ;
    	}

    /**
     * Copies the file at path into the working directory under name, marks the copy for deletion
     * at exit and loads it. If a file of that name is already there, nothing is copied or loaded.
     * Errors are printed, not thrown.
     */
    protected void copy2Userdir( String path , String name , String title )
    {
        try
        {
            File file = new File(path);
            File temporaryDll = new File( System.getProperty("user.dir") + File.separator + name );
            if (temporaryDll.exists()) return;

            // Both streams are closed on every path, an I/O error included.
            try (InputStream fis = new FileInputStream(file);
                 FileOutputStream fos = new FileOutputStream(temporaryDll)) {
                byte[] buffer = new byte[8192];
                int read = fis.read(buffer);
                while (read != -1){
                    fos.write(buffer, 0, read);
                    read = fis.read(buffer);
                }
            }
            // delete on exit
            temporaryDll.deleteOnExit();
            // for load library;
            System.load(temporaryDll.getPath());
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
