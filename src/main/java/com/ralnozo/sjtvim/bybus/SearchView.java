/*
 * Composite search bar inflated from a layout, with a type icon, an auto-complete text field, a
 * clear icon and a confirm text. The keyboard's search action and Enter both call performClick on
 * the confirm text. Callers therefore put their search action in setSearchConfirmClickListener and
 * read the query through getContentString. A text watcher keeps the clear icon visible only while
 * the trimmed input is non-empty.
 */
package com.ralnozo.sjtvim.bybus;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.server.adapter.FilterableArrayAdapter;

public class SearchView extends RelativeLayout{
	
	private Context context;
	
	private TextView confirmText;
	
	private ImageView typeImage;
	
	private AutoCompleteTextView contentText;
	
	private ImageView clearImage;

	public SearchView(Context context) {
		super(context);
		init(context);
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	private void init(Context context){
		this.context = context;
		// Inflates into this view itself, so the findViewById calls below search the inflated
		// children.
		LayoutInflater.from(context).inflate(R.layout.search_view, this);
		confirmText = (TextView) findViewById(R.id.search_confirm_text);
		typeImage = (ImageView) findViewById(R.id.search_type_image);
		contentText = (AutoCompleteTextView) findViewById(R.id.search_content_text);
		contentText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				try {
					// Trimmed before the check, so input of only spaces hides the clear icon.
					String str = s.toString().trim();
					updateClearVisibility(str);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		contentText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The IME search action simulates a tap on the confirm text and consumes the
				// action.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					confirmText.performClick();
					return true;
				}
				// The event is null for plain IME actions. For Enter, the click fires only on
				// ACTION_DOWN but both down and up are consumed, so one press gives exactly one
				// click.
				if (event != null) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							confirmText.performClick();
						}
						return true;
					}
				}
				return false;
			}
		});
		clearImage = (ImageView) findViewById(R.id.search_clear_image);
		clearImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Setting empty text fires afterTextChanged, which hides this icon again.
				contentText.setText("");
			}
		});
	}
	
	public void hideTypeImage(){
		typeImage.setVisibility(View.GONE);
	}
	
	public void setSearchTypeClickListener(OnClickListener listener){
		typeImage.setOnClickListener(listener);
	}
	
	public void setSearchConfirmClickListener(OnClickListener listener){
		confirmText.setOnClickListener(listener);
	}
	
	public void setHint(String hintStr){
		contentText.setHint(hintStr);
	}
	
	public void setText(String str){
		try {
			contentText.setText(str);
			// Puts the cursor after the new text; a null str throws at length(), and the exception
			// is caught and printed.
			contentText.setSelection(str.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Supplies the drop-down suggestions; taps on them go to the listener passed to
	 * setOnItemClickListener.
	 */
	public void setAdapter(FilterableArrayAdapter<String> adapter){
		contentText.setAdapter(adapter);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		contentText.setOnItemClickListener(listener);
	}
	
	/**
	 * Null or "" hides the icon and anything else shows it; callers that set text by other means
	 * can call this to resync the icon.
	 */
	public void updateClearVisibility(String str){
		if (TextUtils.isEmpty(str)) {
			clearImage.setVisibility(View.GONE);
		} else {
			clearImage.setVisibility(View.VISIBLE);
		}
	}
	
	public String getContentString(){
		// Leading and trailing spaces are removed, so input of only spaces returns an empty
		// string.
		return contentText.getText().toString().trim();
	}
	
	/**
	 * Gives callers the field itself for settings this class does not wrap.
	 */
	public AutoCompleteTextView getAutoCompleteTextView(){
		return contentText;
	}

}
