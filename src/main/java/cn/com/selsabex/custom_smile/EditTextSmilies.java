package cn.com.selsabex.custom_smile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 插入图标的EditText
 */
public class EditTextSmilies extends EditText {

	public EditTextSmilies(Context context) {
		super(context);
	}

	public EditTextSmilies(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EditTextSmilies(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 将图标转换成表情
	 */
	public void insertSimlesIcon(String smileStr) {
		// The lookup result is unboxed to int, so smileStr must be a key of SMILES_MAP.
		int id = ExpressionConstant.SMILES_MAP.get(smileStr);
		
		Drawable drawable = getResources().getDrawable(id);
		// Without bounds the drawable has zero size and the ImageSpan draws nothing.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
		
		SpannableString spannable = new SpannableString(smileStr);
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
		
		// The span covers the whole string, so the image stands in for every character while the
		// text itself stays in the Editable.
		spannable.setSpan(span, 0, smileStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		//插入光标位置
		int index = getSelectionEnd();
		getText().insert(index, spannable);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore,
			int lengthAfter) {
		// Only after a deletion: if the 10 characters before the cursor contain "[@smile" with no "]"
		// after it, a face has lost its closing "]" and what remains of it is deleted too. For example, with the cursor at 15
		// it checks 5 to 15. A face just inserted, or one deleted whole, is left alone. The guard
		// keeps the start index from going negative.
		int index= getSelectionEnd();
		if(index >= 10 && lengthAfter < lengthBefore){
			cleanOneText(String.valueOf(text), index);
		}
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}
	
	//删除数据
	private void cleanOneText(String content,int selectionPos){
		String window = content.substring(selectionPos - 10, selectionPos);
		int faceStart = window.lastIndexOf("[@smile");
		boolean isContain = faceStart >= 0 && window.indexOf(']', faceStart) < 0;
		if(isContain){
			getText().delete(selectionPos - 10 + faceStart, selectionPos);
		}
	}
	
	/**
	 * 删除
	 */
	public void deleteOne() {
		KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
		KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
		// Sends a down then an up event, so the delete follows EditText's own key handling at the
		// cursor.
		onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
		onKeyUp(KeyEvent.KEYCODE_DEL, keyEventUp);
	}
}
