import VelteRio.COMInfo;
import VelteRio.GSMMessage;
import VelteRio.GSMMultiPort;
import VelteRio.VelteRio_2;

/**
 * Lists the modems found, then on one of them reads the serial number, sends one SMS and lists
 * the SMS on the SIM. Arguments: port, speed, phone number, text.
 */
public class SmsExample {
	public static void main( String[] args )
	{
		VelteRio_2 gsm = new VelteRio_2() ;
		for( Object port : gsm.VelteRioPortInfos() )
		{
			COMInfo com = (COMInfo) port ;
			System.out.println( "found " + com.getDevice() + " at " + com.getBaudrate() ) ;
		}
		gsm.setDevice( args[0] ) ;
		gsm.setBaudrate( args[1] ) ;
		if( !gsm.VelteRioInit() )
		{
			System.out.println( "init failed: " + gsm.VelteRioGetErrorMsg() ) ;
			return ;
		}
		System.out.println( "serial number: " + gsm.VelteRioGetSnInfo() ) ;
		System.out.println( "sent: " + gsm.VelteRioSMSsend( null , GSMMultiPort.ENCodeing_GB2312 , args[3] , args[2] , false ) ) ;
		for( Object sms : gsm.VelteRioSMSReadAll( GSMMultiPort.ReadSMS_ALL_READ_ONLY ) )
		{
			GSMMessage msg = (GSMMessage) sms ;
			System.out.println( msg.getSendTime() + " " + msg.getNumber() + ": " + msg.getContent() ) ;
		}
		System.out.println( "connected: " + gsm.VelteRioIsConn() ) ;
		gsm.VelteRioRelease() ;
	}
}
