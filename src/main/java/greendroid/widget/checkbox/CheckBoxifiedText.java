/*
 * Holds a text label and a checked flag for one checkbox row, with a getter and setter for each.
 * Instances order by their text through String.compareTo, so ordering is case-sensitive and goes
 * by character code.
 */
package greendroid.widget.checkbox;

public class CheckBoxifiedText implements Comparable<CheckBoxifiedText>
{
//--------------------  Instance Variables  -----------------------//

  private String mText = "";
  private boolean mChecked;

//----------------------  Constructors  ---------------------------//

  public CheckBoxifiedText(String aText, boolean aIsChecked)
  {
    this.mText    = aText;
    this.mChecked = aIsChecked;
  }

//----------------------  Accessors  -----------------------------//

  public void setChecked(boolean aNewState)
  {
    mChecked = aNewState;
  }

  public boolean getChecked()
  {
    return mChecked;
  }
  
  public String getText()
  {
	return mText;
  }
  
  public void setText(String aText)
  {
	this.mText = aText;
  }
  
 //----------------------------------------------------------------//

  public int compareTo(CheckBoxifiedText another) {
	    // Throws IllegalArgumentException when this item's text is null; a null text on the other
	    // item makes String.compareTo throw instead.
	    if (mText != null)
	      return mText.compareTo(another.getText()); 
	    else 
	      throw new IllegalArgumentException();
  	}
  
}
