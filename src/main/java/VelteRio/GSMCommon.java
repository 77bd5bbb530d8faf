package VelteRio;

/**
 *	一些功能通用处理类
 */
public class GSMCommon {

	/**
	 *	将字符串strs按照delimiter分为多个字符串
	 * @param strs
	 *    将strs按照delimiter分隔成多个字符串数组。
	 * @param delimiter
	 *    指定分隔符
	 * @return java.lang.String[]
	 */
	public static String[] split(String strs, String delimiter)
	{
		String[] results = null;
		// Null or all-blank input gives null, not an empty array.
		if((strs == null) || strs.trim().length() == 0) return null;

		// Pieces are gathered in a fixed 255-slot buffer before being copied out at their exact
		// count. The last slot is kept for the text after the 254th split, delimiters and all.
		String [] tmpstrs = new String [255];
		int i = 0;
		int j = 0;
		int k = 0;

		for(i = 0 ; (i < strs.length()) && (k < tmpstrs.length - 1) ; i++ )
		{
			// Only one character is compared at a time, so only a single-character delimiter can
			// ever match. For example, "a,,b" split on "," gives "a", "", "b".
			if( delimiter.equals( strs.substring(i,i+1) ) )
			{
				tmpstrs[k++] = strs.substring(j , i);
				j = i + 1;
			}
		}

		// The text after the last delimiter is always added, so a trailing delimiter yields an
		// empty last piece.
		tmpstrs[k++] = strs.substring( j , strs.length() );
		if(k == 0)
			return results ;

		results = new String[k];
		for(i =0 ; i< k; i++)
		{
			results[i] = tmpstrs[i];
		}

		return results ;
	}

	/**
	 *	将str转换为unicode编码的byte数组
	 * @param str
	 *    输入字符串
	 * @return byte[]
	 */
	public static byte[] getUNIByteArray( String str )
	{
		int charlen = str.toCharArray().length ;
		byte[] results = new byte [charlen*2];
		int i = 0 ;
		int j = 0 ;
		int tempi =0 ;

		// Each char becomes two bytes, high byte first: 'A' (0x0041) gives 0x00, 0x41.
		for( i = 0 ; i < charlen ; i++ )
		{
			tempi = str.charAt(i) ;
			results[ j++ ] = (byte)( (tempi >> 8) & 0x00ff) ;
			results[ j++ ]  = (byte)( (tempi) &  0x00ff ) ;
		}
		return results ;
	}

	/**
	 *	将unibyte从unicode转换为GB2312编码字符串
	 * @param unibyte
	 *    为unicode编码的byte数组。
	 * @return java.lang.String
	 */
	public static String getGBString( byte unibyte[] )
	{
		int i = 0 ;
		int charlen = unibyte.length ;
		char charbuf[] = new char[charlen / 2];
		int j = 0 ;
		int tempi = 0 ;
		for( i = 0 ; i < charlen ; i++  )
		{
			//开始处理高八位
			tempi =  unibyte[i++] ;
			charbuf[j] = (char)( (tempi << 8) & 0xff00  );
			//开始处理地八位
			tempi = unibyte[i] ;
			// The mask undoes sign extension of the low byte. Byte 0xC4 widens to -60 and would
			// otherwise set the high bits.
			charbuf[j] |=  ( tempi & 0x00ff )  ;
			j++ ;
		}
		return new String( charbuf ) ;
	}

	public static char[] byteToHex = {
    	  '0', '1', '2', '3', '4', '5', '6', '7', '8',  '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	//将byte数组转换为字符串，用于读写操作
    public static String bufToHex(byte temp[])
	{
		char getstr[] = new char[ temp.length*2 ];
		int j = 0 ;
		for( int i = 0 ; i < temp.length ; i++ )
		{
      	// Mask after shifting because a negative byte shifts in sign bits. Byte 0xC4 gives "c4".
      	getstr[ j++ ] = byteToHex[ (temp[i] >> 4) & 0x0F ];
     	getstr[ j++ ] = byteToHex[ temp[i] & 0x0F ];
		}
    	return new String(getstr);

	}

	//将字符串转换为byte数组，用于读写操作
	public static String HexToBuf( String str )
	{
		int count = 0 ;
		char astr[] = str.toCharArray() ;
		// Sized for one char per four hex digits, a partial final group included.
		char chars[] = new char[ ( astr.length + 3 ) / 4 ] ;
		int i = 0 ;
		int j = 0 ;
		int k = 0 ;

		// Every four hex digits build one char, high digit first: "0041" gives 'A'.
		for( i = 0 ; i < astr.length ; i++ )
		{
			//在byteToHex中查找对应的值
			for( j = 0 ; j < 16 ; j++ )
			{
				// Only lowercase digits match. Any other character leaves j at 16, which each mask
				// below reduces to a zero digit.
				if( astr[i] == byteToHex[j] )
					break ;
			}

			if( count == 0 )
			{
				chars[k] = (char)(chars[k] | ( ( j << 12)  & 0xf000)) ;
				chars[k]  &= 0xf000 ;
				count++ ;
			}
			else if(count == 1 )
			{
				chars[k] = (char)(chars[k] | ( ( j << 8)  & 0x0f00)) ;
				chars[k]  &= 0xff00 ;
				count++ ;
			}
			else if(count == 2 )
			{
				chars[k] = (char)(chars[k] | ( ( j << 4)  & 0x00f0)) ;
				chars[k]  &= 0xfff0 ;
				count++ ;
			}
			else
			{
				chars[k] = (char)(chars[k] | ( ( j)  & 0x000f)) ;
				chars[k]  &= 0xffff ;
				count = 0 ;
				k++ ;
			}
		}

		try
		{
			return new String( chars );
		}catch( Exception e)
		{
			System.out.println( e.toString() );
		}
		return null ;
	}
}
