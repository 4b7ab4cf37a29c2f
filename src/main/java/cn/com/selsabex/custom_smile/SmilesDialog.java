/*
 * Shows a dimmed, centered dialog holding a grid of smile icons; tapping one inserts its text code
 * into the given EditTextSmilies at the cursor and closes the dialog.
 */
package cn.com.selsabex.custom_smile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.evrilor.R;

/**
 * 表情选择对话框
 */
public class SmilesDialog extends Dialog {
	private int[] smilesIds;
	private EditTextSmilies editText;

	public SmilesDialog(Context context, EditTextSmilies editText) {
		super(context, R.style.actionSheetdialog);
		this.editText = editText;
		init();
	}

	private void init() {
		setContentView(R.layout.smiles_dialog);
		setCanceledOnTouchOutside(true);
		
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		// 背景透明度
		params.dimAmount = 0.6f;
		params.format = PixelFormat.TRANSLUCENT;
		initGridView();
	}

	/**
	 * Titles are ignored; the override does nothing.
	 */
	@Override
	public void setTitle(CharSequence title) {
	}

	private void initGridView() {
		GridView gridview = (GridView) findViewById(R.id.gridview);
		// Built with the array constructor, so no delete key is added and grid position i is
		// SMILES_IDS[i]; SMILES_STRS must list codes in the same order for the click handler to
		// insert the matching code.
		SmileDialogAdapter adapter = new SmileDialogAdapter(getContext(),ExpressionConstant.SMILES_IDS);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				//触发事件应该是editText.insertSimlesIcon
				editText.insertSimlesIcon(ExpressionConstant.SMILES_STRS[position]);
				dismiss();
			}
		});
	}

	@Override
	public void show() {
		super.show();
	}
}
