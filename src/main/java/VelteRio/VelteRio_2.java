/*
 * Wraps the native modem calls with settings kept per instance, so callers don't pass the port
 * each time. The setters store device, baud rate, init string, charset and serial number, and each
 * no-argument method hands the stored device to the matching native call. Settings must be in
 * place before VelteRioInit for it to use them. Text results from the native side are parsed here
 * by scanning '|'-separated fields: port lists become COMInfo objects and read messages become
 * GSMMessage objects.
 */
package VelteRio;

import java.util.Vector;

/**
 *	GSM Modem类，用于操作GSM Modem，只需要调用该类提供的方法就可以实现对GSM Modem的操作
 */
public class VelteRio_2 extends GSMMultiPort {
	/**
	 * Defaults used when the setters are not called: port COM1 at 9600 baud with charset "GSM".
	 */
	private String device = "COM1" ;
	private String baudrate = "9600" ;
	private String initstring = null ;
	private boolean requestStatusReport = false ;
	/**
	 * No setter exists, so VelteRioInit always passes false.
	 */
	private boolean swHandshake = false ;
	private String sn = null ;
	private String charset = "GSM" ;
	/**
	 * Grows with each VelteRioGetErrorMsg call and is never cleared in this class.
	 */
	private String ErrorMessage = null ;

	public void setCharset( String charset )
	{
		this.charset = charset;
	}
	/**
	 *	设置连接串口
	 * @param device
	 *    端口值
	 */
	public void setDevice( String device )
	{
		this.device = device ;
	}
	/**
	 *	设置连接速度
	 * @param baudrate
	 *    速度值
	 */
	public void setBaudrate( String baudrate )
	{
		this.baudrate = baudrate ;
	}
	/**
	 *	设置用于连接GSM的命令值
	 * @param initstring
	 *    用于连接GSM的命令值
	 */
	public void setInitstring( String initstring )
	{
		this.initstring = initstring ;
	}
	/**
	 *	是否需要传送信息时反回提示消息
	 * @param requestStatusReport
	 *    是否进行信息提示
	 */
	public void setRequestStatusReport( boolean requestStatusReport )
	{
		this.requestStatusReport = requestStatusReport ;
	}
	/**
	 *	设置GSM Modem设备序列号
	 * @param sn
	 *    该Modem设备的序列号
	 */
	public void setSn( String sn )
	{
		this.sn = sn ;
	}
	/**
	 *	获取短信保存字符集编码方式
	 * @return
	 *    短信编码方式
	 */
	public String getCharset()
	{
		return this.charset;
	}
	/**
	 *	获取连接串口
	 * @return
	 *    端口值
	 */
	public String getDevice( )
	{
		return this.device ;
	}
	/**
	 *	获取连接速度
	 * @return
	 *    速度值
	 */
	public String getBaudrate(  )
	{
		return this.baudrate ;
	}
	/**
	 *	获取用于连接GSM的命令值
	 * @return
	 *    用于连接GSM的命令值
	 */
	public String getInitstring( )
	{
		return this.initstring ;
	}
	/**
	 *	是否需要传送信息时反回提示消息
	 * @return
	 *    是否进行信息提示
	 */
	public boolean getRequestStatusReport(  )
	{
		return this.requestStatusReport ;
	}
	/**
	 *	获取GSM Modem设备序列号
	 * @return
	 *    该Modem设备的序列号
	 */
	public String getSn(  )
	{
		return this.sn ;
	}
	/**
	 *	打开连接串口
	 */
	public boolean VelteRioInit()
	{
		// Passes the current field values. The other wrappers read device again on each call, so
		// changing it after init sends them to a different port.
		return this.VelteRioInit( device , baudrate , initstring , charset ,  swHandshake , sn );
	}
	/**
	 *	返回所有可用的GSM Modem设备信息。
	 */
	public Vector VelteRioPortInfos()
	{
		Vector AllPortInfos = new Vector() ;
		String ports = VelteRioAutoTest(  )  ;
		int i = 0 ;
		int portsLen = 0 ;
		char portsStr[] = null ;
		if(  ports == null )
			return AllPortInfos ;

		char device1[] = new char[10] ;
		char baud1[] = new char[10] ;
		int j = 0 ;
		int k = 0 ;
		int sepOff = 0 ;
		portsStr = ports.toCharArray() ;
		portsLen = portsStr.length ;

		// Records look like "COM1|9600||". Characters before the first '|' go to the device buffer
		// and those after it go to the baud buffer; each buffer holds 10 characters and drops the
		// rest. A record closes on a '|' that follows a '|' and is not followed by another. So
		// "COM1|9600||COM3|115200||" yields two COMInfo objects, and a single '|' inside the baud
		// text is skipped.
		for( i = 0 ; i < portsLen ; i++ )
		{
			if( portsStr[i] == '|' )
			{
				if( sepOff < 1 )
					sepOff++ ;

				if( ( sepOff == 1 ) && ( i <= 0 || portsStr[i-1] == '|') &&
						(i >= portsLen - 1 || portsStr[i+1] != '|' ) )
				{
					COMInfo com = new COMInfo() ;

					if( j > 0 )
					{
						com.setDevice(  new String( device1 , 0 , j ) ) ;
						j = 0 ;
					}

					if( k > 0  )
					{
						com.setBaudrate( new String( baud1 , 0 ,k ) ) ;
						k = 0 ;
					}
					AllPortInfos.addElement(com) ;
					// Resetting sepOff sends the next record's characters back to the device
					// buffer.
					sepOff = 0 ;
				}
			}
			else if( sepOff == 0 && j < 10 )
			{
				device1[j++] = portsStr[i] ;
			}
			else if( sepOff == 1 && k < 10 )
			{
				baud1[k++] = portsStr[i] ;
			}
		}

		return AllPortInfos ;
	}
	/**
	 *	获取GSM Modem设备序列号
	 */
	public String VelteRioGetSnInfo(  )
	{
		return this.VelteRioGetSnInfo( device , baudrate ) ;
	}
	/**
	 *	发送短信给GSM Modem命令
	 * @param serviceCenterAddress
	 *    短信服务器接入号码
	 * @param encoding
	 *    发送短信内容编码
	 * @param smscontent
	 *    发送短信内容
	 * @param phonenumber
	 *    发送短信的电话号码
	 * @param requestStatusReport
	 *    是否需要获取发送短信状态报告
	 */
	public boolean VelteRioSMSsend( String serviceCenterAddress , int encoding ,
																	String smscontent , String phonenumber , boolean requestStatusReport )
	{
		// If the content or the number is blank, this returns false without calling the native
		// send.
		if( smscontent == null || smscontent.trim().length() == 0 ||
			phonenumber == null || phonenumber.trim().length() == 0 )
		{
			return false ;
		}
		// Any char above 127 makes the text non-ASCII: "Hi" is ASCII and any Chinese character is
		// not. Only non-ASCII text can take the GB2312 branch.
		boolean isascii = isAscii( smscontent , phonenumber );
		// getBytes() uses the platform default charset, and these are the bytes sent for ASCII
		// text and for other encodings.
		byte[] text = smscontent.getBytes();
		// For non-ASCII text with ENCodeing_GB2312, the text's GB2312 bytes are sent.
		// If that throws, the plain platform bytes are sent.
		if (!isascii  && encoding == ENCodeing_GB2312){
			try
			{
				text = smscontent.getBytes("GB2312");
			}
			catch ( java.lang.Exception e ) {}
		}
    // The requestStatusReport argument is passed on, not the field set by setRequestStatusReport.
    return this.VelteRioSMSsend( device , serviceCenterAddress , encoding ,text ,
    														 phonenumber , requestStatusReport );
	}
	/**
	 *	检测收件箱SIM中的短信
	 * @param selectOper
	 *    是否将SIM收件箱短信删除
	 */
	public Vector VelteRioSMSReadAll( int selectOper )
	{
		String smscontent = this.VelteRioSMSReadAll( device , selectOper) ;
		Vector AllMsg = new Vector() ;
		if( smscontent == null )
			return AllMsg ;

		char smstype[] = new char[ 4 ] ;
		char storename[] = new char[ 10 ] ;
		char sendtime[] = new char[ 50 ] ;
		char number[] = new char[ 30 ] ;
		char smscode[] = new char[10] ;
		char smslen[] = new char[10] ;
		char smscontent1[] = new char[ 512 ] ;
		int i = 0 ;
		int AllSMSLen = 0 ;
		char sms_msg[] = null ;
		int j = 0 ;
    int k = 0 ;
    int l = 0 ;
    int m = 0 ;
    int n = 0 ;
    int o = 0 ;
    int p = 0 ;
    int	sepOff = 0 ;
    int contentLen = -1 ;

		sms_msg = smscontent.toCharArray() ;
		AllSMSLen = sms_msg.length ;
		// Each record has seven '|'-separated fields: type, storage name, send time, number,
		// encoding, length and content. Their buffers hold 4, 10, 50, 30, 10, 10 and 512
		// characters, extra characters are dropped, and '|' itself is never stored.
		for( i = 0 ; i < AllSMSLen ; i++ )
		{
			if( sms_msg[i] == '|' )
			{
				if( sepOff < 6 )
					sepOff++ ;

				// At the sixth '|' the length text becomes contentLen. A record then closes only
				// on a '|' that follows a '|', isn't followed by one, and comes after exactly
				// contentLen content characters. For "0|SM|t|123|0|5|hello||", contentLen is 5.
				// After "hello", the first '|' is passed over because the char before it is 'o',
				// and the second closes the record with Content "hello".
				if( sepOff == 6 && contentLen == -1 )
				{
					try
					{
						contentLen = Integer.parseInt( new String( smslen , 0 , o ) );
					}catch( Exception e )
					{
						e.printStackTrace();
					}
				}
				else if( ( sepOff == 6 )  &&
						     p == contentLen	&&
						 	   ( i <= 0 || sms_msg[i-1] == '|') &&
							   ( i >= AllSMSLen - 1 || sms_msg[i+1] != '|' )  )
				{
					GSMMessage gsmmsg = new GSMMessage() ;

					if( j > 0 )
					{
						try
						{
							// An empty or unparsable type leaves Type at 0. Each counter is
							// cleared as its field is read, so the next record fills its buffers
							// from index 0.
							gsmmsg.setType( Integer.parseInt( new String( smstype , 0 , j ) ) ) ;
						}catch( Exception e )
						{
						}
						j = 0 ;
					}

					if( k > 0  )
					{
						gsmmsg.setStoreName( new String( storename , 0 , k ) ) ;
						k = 0 ;
					}

					if( l > 0 )
					{
						gsmmsg.setSendTime( new String( sendtime , 0 , l ) ) ;
						l = 0 ;
					}

					if( m > 0 )
					{
						gsmmsg.setNumber( new String( number , 0 , m ) ) ;
						m = 0 ;
					}

					if( n > 0 )
					{
						try
						{
							gsmmsg.setEncoding( Integer.parseInt( new String( smscode , 0 , n ) ) ) ;
						}catch( Exception e ){}
						n = 0 ;

					}

					if( o > 0 )
					{
						try
						{
							gsmmsg.setLength( Integer.parseInt( new String( smslen , 0 , o ) ) ) ;
						}catch( Exception e ){}

						o = 0 ;
					}

					// Decoding uses the Encoding set just above, so an empty encoding field counts
					// as 0 and the text is kept as is.
					if( p > 0  )
					{
						String msg = new String( smscontent1 , 0 , p ) ;
						// Plain text is kept, binary content is left unset, anything else is hex-encoded
            if( gsmmsg.getEncoding() == ENCodeing_US )
								gsmmsg.setContent( msg ) ;
						else if( gsmmsg.getEncoding() != ENCodeing_BINARY )
								gsmmsg.setContent( GSMCommon.HexToBuf( msg ) ) ;
						p = 0 ;
					}

					AllMsg.addElement(gsmmsg) ;
					// Clearing sepOff and contentLen makes the next character start a new record's
					// type field, and the next sixth '|' parses a fresh length.
					sepOff = 0 ;
					contentLen = -1 ;
				}
			}
			else if( sepOff == 0 && j < 4 )
			{
				smstype[j++] = sms_msg[i] ;
			}
			else if( sepOff == 1 && k < 10 )
			{
				storename[k++] = sms_msg[i] ;
			}
			else if( sepOff == 2 && l < 50 )
			{
				sendtime[l++] = sms_msg[i] ;
			}
			else if( sepOff == 3 && m < 30 )
			{
				number[m++] = sms_msg[i] ;
			}
			else if( sepOff == 4 && n < 10 )
			{
				smscode[n++] = sms_msg[i] ;
			}
			else if( sepOff == 5 && o < 10  )
			{
				smslen[o++] = sms_msg[i] ;
			}
			else if( sepOff == 6 && p < 512  )
			{
				smscontent1[p++] = sms_msg[i] ;
			}
		}

		return AllMsg ;
	}
	/**
	 *	获取GSM Modem错误消息
	 */
	public String VelteRioGetErrorMsg(  )
	{
		// The first call, or one made while the stored text is blank, stores the native message.
		// Later calls append the new message after a space, so the result holds the messages
		// fetched since the instance was built.
		if( this.ErrorMessage == null || this.ErrorMessage.trim().length() <= 0 )
		{
			this.ErrorMessage = this.VelteRioGetErrorMsg( device ) ;
		}
		else
		{
			this.ErrorMessage += " " +
			this.VelteRioGetErrorMsg( device ) ;
		}
			return this.ErrorMessage;
 	}
	/**
	 *	是否连接上能需要的串口
	 */
	public boolean VelteRioIsConn(  )
	{
		 return this.VelteRioIsConn( device ) ;
	}
	/**
	 *	释放GSM Modem连接
	 */
	public void VelteRioRelease()
	{
		this.VelteRioRelease( device )  ;
	}

	//is a valid ascii String
	private boolean isAscii( String str ,String destNumber)
	{
		if(str==null)
			return false;
		int i=0;
		boolean result = true;
		for (i=0;i<str.length();i++)
		{
			if( str.charAt(i)>127 )
			{
				result =false;
				break;
			}
		 }

		return result;
	}

	public static String getVertion()
	{
		return GSMMultiPort.Version ;
	}
}
