/**
 * Plain holder of an index (default -1), a count, and start and end tables.
 */
public class TextSpan {
	
	public int index = -1;
	
	public int count;
	
	public short[][] starts;
	
	public short[][] ends;

}
