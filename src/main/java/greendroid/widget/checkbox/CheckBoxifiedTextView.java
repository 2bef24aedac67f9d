/*
 * Builds a horizontal row of a disabled CheckBox followed by a black TextView, both filled from a
 * CheckBoxifiedText. A click on the text flips the state through toggleCheckBoxState.
 * setCheckBoxState writes each new state to both the CheckBox and the backing CheckBoxifiedText,
 * so the two stay equal.
 */
package greendroid.widget.checkbox;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CheckBoxifiedTextView extends LinearLayout
{
//--------------------  Instance Variables  -----------------------//

  private CheckBoxifiedText mCheckBoxText;
  private CheckBox mCheckBox;
  private TextView mText;

//----------------------  Constructors  ---------------------------//

  public CheckBoxifiedTextView(Context aContext, CheckBoxifiedText aCheckBoxifiedText)
  {
    super(aContext);
    this.setOrientation(LinearLayout.HORIZONTAL);
    mCheckBoxText = aCheckBoxifiedText;

    mCheckBox = new CheckBox(aContext);
    mCheckBox.setPadding(0, 0, 20, 0);
    // Disabled so the box itself ignores taps, leaving the text's click listener as the only
    // toggle set up here. The padding above puts 20 pixels between the box and its label.
    mCheckBox.setEnabled(false);
    mCheckBox.setChecked(aCheckBoxifiedText.getChecked());

    addView(mCheckBox, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    mText = new TextView(aContext);
    mText.setTextColor(Color.BLACK);
    mText.setText(aCheckBoxifiedText.getText());

    addView(mText,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    // Toggle the checkbox state by clicking on the text
    mText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	toggleCheckBoxState();
            }
        });    

  }
  public void toggleCheckBoxState()
  {
	    Log.v("XXX","entro");
	    Log.v("XXX","getCheckBoxState(): " + getCheckBoxState());
	    Log.v("XXX","!getCheckBoxState(): " + !getCheckBoxState());
	    // Reads the state from the CheckBox widget, not from the model, and writes back its
	    // negation, so an unchecked row becomes checked in both.
	    setCheckBoxState(!getCheckBoxState());

  }
  
  public void setCheckBoxState(boolean bool)
  {
    mCheckBox.setChecked(bool);
    mCheckBoxText.setChecked(bool);
  }
  
  public boolean getCheckBoxState()
  {
    return mCheckBox.isChecked();
  }  
  public void setText(String words)
  {
    // Only the shown label changes; the CheckBoxifiedText keeps its old text.
    mText.setText(words);
  }
 
}
