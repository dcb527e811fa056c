package com.renmeno.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.renmeno.android.support.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Email entry field where each space-separated address is shown as an image chip.
 */
public class MultiAutoCompleteEmail extends MultiAutoCompleteTextView implements OnItemClickListener {
	private TextWatcher emailWatcher;
	private final String tag = "MultiAutoCompleteEmail";
	
	public MultiAutoCompleteEmail(Context context) {
		super(context);
		emailWatcher = new EmailWatcher(this);
		setupListeners();
	}

	public MultiAutoCompleteEmail(Context context, AttributeSet attrs) {
		super(context, attrs);
		emailWatcher = new EmailWatcher(this);
		setupListeners();
	}
	
	public MultiAutoCompleteEmail(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		emailWatcher = new EmailWatcher(this);
		setupListeners();
	}
	
	private void setupListeners() {
		setOnItemClickListener(this);
		addTextChangedListener(emailWatcher);
	}

	/**
	 * Replaces each address with an image rendered from the emails_edittext layout. The text
	 * itself is kept, so getEmails still reads the plain addresses.
	 */
	@SuppressWarnings("deprecation")
	public void setEmails() {
		// Only text that holds a space, meaning at least one finished address, is converted.
		if (getText().toString().contains(" ")) {
			SpannableStringBuilder ssb = new SpannableStringBuilder(getText());
			
			String[] emails = getText().toString().trim().split(" ");
			// Offset into the untrimmed text; it assumes single spaces and no leading space, as in
			// "a@x b@y" where spans cover 0..3 and 4..7.
			int start = 0;
			for (String email : emails) {
				LayoutInflater lf = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				TextView textView = (TextView) lf.inflate(R.layout.emails_edittext, null);
				textView.setText(email);
				
				// An unspecified spec with size 0 lets the view pick its natural width and height.
				int measureSpecHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				textView.measure(measureSpecHeight, measureSpecHeight);
				
				// A view must be laid out before drawing, or its measured size is not applied.
				textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
				Bitmap b = Bitmap.createBitmap(textView.getMeasuredWidth(), textView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			    Canvas c = new Canvas(b);
			    c.translate(-textView.getScrollX(), -textView.getScrollY());
			    textView.draw(c);
			    textView.setDrawingCacheEnabled(true);
			    Bitmap cacheBmp = textView.getDrawingCache();
			    Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
			    textView.destroyDrawingCache();
			    
			    @SuppressWarnings("deprecation")
				BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), viewBmp);
			    bmpDrawable.setBounds(0, 0, bmpDrawable.getIntrinsicWidth(), bmpDrawable.getIntrinsicHeight());
			    
				ImageSpan image = new ImageSpan(bmpDrawable);
				
				ssb.setSpan(image, start, start + email.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				// Skips the address and the one separating space.
				start += email.length() + 1 ;
			}
			setText(ssb);
		    // Keeps the cursor at the end, after the chips, for the next address.
		    setSelection(getText().length());
		}
	}
	
	/**
	 * Splits on single spaces; text with two spaces in a row yields empty entries, and empty text
	 * yields one empty string.
	 */
	public List<String> getEmails() {
		List<String> emailAddresses = new ArrayList<String>();
		String[] emails = getText().toString().trim().split(" ");
		if (emails != null) {
			for (int i = 0; i < emails.length; i++) {
				emailAddresses.add(emails[i]);
			}
		}
		
		return emailAddresses;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		setEmails();
	}
}
