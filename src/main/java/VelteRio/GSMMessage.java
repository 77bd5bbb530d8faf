/*
 * Holds one short message as plain fields: type, storage name, send time, number, encoding code,
 * length and content. VelteRio_2's reader fills one through setters for each parsed record, and
 * the two constructors build one directly from text or from ints. No field is checked against
 * another, so Length need not match Content.
 */
package VelteRio;

/**
 *	短信内容类，用来存储短信信息，包括短信注，收件人，短信内容等
 */
public class GSMMessage {
  /**
   * Type, Encoding and Length default to 0 and the strings to null, which is also what the reader
   * leaves for a field whose text was empty.
   */
  private int Type = 0 ;
  private String StoreName = null;
  private String SendTime = null;
  private String Number = null;
  /**
   * Encoding holds one of the ENCodeing_ codes in GSMMultiPort. VelteRioSMSReadAll uses it to
   * decide how Content is decoded.
   */
  private int Encoding = 0;
  private int Length = 0;
  private String Content = null;

  public GSMMessage()
  {
	}

	/**
	 * Each number is parsed on its own, so bad text leaves just that field at 0. For example, Type
	 * "x", Encoding "8" and Length "" give Type 0, Encoding 8 and Length 0. The strings, null
	 * included, are stored as given.
	 */
	public GSMMessage( String Type , String StoreName , String SendTime , String Number ,
										String Encoding , String Length , String Content )
	{
		try
		{
			this.Type = Integer.parseInt(Type) ;
 		}catch( Exception e){}
		try
		{
   			this.Length = Integer.parseInt( Length ) ;
 		}catch( Exception e){}

		try
		{
   			this.Encoding = Integer.parseInt( Encoding ) ;
 		}catch( Exception e){}

		this.StoreName = StoreName ;
		this.Number = Number ;
		this.Content = Content ;
		this.SendTime = SendTime ;
	}

	public GSMMessage( int Type , String StoreName , String SendTime , String Number ,
										int Encoding , int Length , String Content )
	{
		this.StoreName = StoreName ;
		this.Number = Number ;
		this.Content = Content ;
		this.SendTime = SendTime ;
		this.Type = Type ;
		this.Encoding = Encoding ;
		this.Length = Length ;
	}

  public void setType( int Type )
  {	this.Type = Type ; 	}
  public int getType()
  {	return this.Type ;}

	public void setStoreName( String StoreName )
	{	this.StoreName = StoreName ;	}
	public String getStoreName( )
	{	return this.StoreName; }

	public void setSendTime( String SendTime )
	{	this.SendTime = SendTime ;	}
	public String getSendTime()
	{ return this.SendTime; }

  public void setNumber( String Number )
  {	this.Number = Number ; 	}
  public String getNumber()
  {	return this.Number ;}

  public void setEncoding( int Encoding )
  {	this.Encoding = Encoding ; 	}
  public int getEncoding()
  {	return this.Encoding ;}

  public void setLength( int Length )
  {	this.Length = Length ; 	}
  public int getLength()
  {	return this.Length ;}

  public void setContent( String Content )
  {	this.Content = Content ; 	}
  public String getContent()
  {	return this.Content ;}
}
