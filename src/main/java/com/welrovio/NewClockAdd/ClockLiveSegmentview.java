/*
 * Builds a three-part segmented control from three equally wide TextViews labelled Photo, Video
 * and SD, with one of them selected at a time. Clicking an unselected segment selects it and
 * clears the other two. It then notifies the optional listener with its index (0, 1 or 2) and
 * calls LocalRecordActivity.OpenSegment with the shared static context and the same index.
 * Clicking the segment that is already selected does nothing. Labels and text size can be changed
 * after construction.
 */
package com.welrovio.NewClockAdd;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovio.Lizvie.LocalRecordActivity;
import com.welrovio.Lizvie.R;

import org.xmlpull.v1.XmlPullParser;

public class ClockLiveSegmentview extends LinearLayout {
	private TextView textView1;

	private TextView textView2;

	private TextView textView3;
	
	/**
	 * Optional; each click handler checks it for null before calling it.
	 */
	private onSegmentViewClickListener listener;

	/**
	 * This is static and shared by all instances. Each constructor sets it to its own context, so
	 * OpenSegment gets the activity that made the latest instance.
	 */
	protected static Context mcontext = null;

	public interface onSegmentViewClickListener {
		void onSegmentViewClick(View v, int position);
	}


    /**
     * Constructor used for layout inflation; like the Activity constructor, it overwrites the
     * shared mcontext before building the segments.
     */
    public ClockLiveSegmentview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mcontext = context;
        init();
            }
    
	public ClockLiveSegmentview(Activity context) {
		super(context);
		mcontext = context;
		init();
	}
	/**
	 * Called once from each constructor. It creates and styles the three segments, marks segment 0
	 * as selected, and attaches them in order 0, 1, 2; removeAllViews first ensures only these
	 * three children remain.
	 */
	private void init() {
		textView1 = new TextView(getContext());
		textView2 = new TextView(getContext());
		textView3 = new TextView(getContext());

		// 宽度占满屏幕,并且等分
		textView1.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1.0f));
		// Zero width with weight 1.0 on all three splits the row into equal thirds, whatever the
		// label lengths.
		textView2.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1.0f));
		textView3.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1.0f));

		textView1.setText("Photo");
		textView2.setText("Video");
		textView3.setText("SD");

		// The colour state list is read from XML so the text colour follows each segment's
		// selected state; if parsing fails, the exception is ignored and the default text colours
		// remain.
		XmlPullParser xrp = getResources().getXml(R.drawable.clock_segtext_color); 
		try {
			ColorStateList csl = ColorStateList.createFromXml(
					getResources(), xrp);

			
			textView1.setTextColor(csl);
			textView2.setTextColor(csl);
			textView3.setTextColor(csl);
			
		} catch (Exception e) {
		}

		textView1.setGravity(Gravity.CENTER);
		textView2.setGravity(Gravity.CENTER);
		textView3.setGravity(Gravity.CENTER);
		// Padding is in pixels: 6 left and right, 15 top, 0 bottom.
		textView1.setPadding(6,15, 6, 0);
		textView2.setPadding(6,15, 6, 0);
		textView3.setPadding(6,15, 6, 0);

		// setSegmentTextSize applies this as 12 dip.
		setSegmentTextSize(12);

		// 3个控件选择的背景资源
		textView1.setBackgroundResource(R.drawable.clock_seg_left);
		textView2.setBackgroundResource(R.drawable.clock_seg_center);
		textView3.setBackgroundResource(R.drawable.clock_seg_right);

		// 设置默认选中的项
		textView1.setSelected(true);

		removeAllViews();

		addView(textView1);
		addView(textView2);
		addView(textView3);

		invalidate();

		// textView1's listener
		textView1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// 如果已经 选中,则不可在点击
				if (!textView1.isSelected()) {
					// 设置textView1的选中状态
					textView1.setSelected(true);
                    

					// 其它不被选中 2位置和3位置
					textView2.setSelected(false);
					textView3.setSelected(false);
                 
					if (listener != null) {
						listener.onSegmentViewClick(textView1,0);
					}

					// Runs after the listener, so a listener sees the new selection before the
					// activity switches content.
					LocalRecordActivity.OpenSegment(mcontext,0);
				}
			}
		});

		// textView2's listener
		textView2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!textView2.isSelected()) {
					textView2.setSelected(true);
				

					textView1.setSelected(false);
					textView3.setSelected(false);
				
					
					if (listener != null) {
						listener.onSegmentViewClick(textView2,1);
					}
					LocalRecordActivity.OpenSegment(mcontext,1);
				}
			}
		});

		// textView3's listener
		textView3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!textView3.isSelected()) {
					textView3.setSelected(true);
					// 相反,其它2项不选中
					textView1.setSelected(false);
					textView2.setSelected(false);

					if (listener != null) {
						listener.onSegmentViewClick(textView3,2);
					}
					LocalRecordActivity.OpenSegment(mcontext,2);
				}
			}
		});

	}
	
	/**
	 * 
	 * @描述:设置SegmentText字体大小
	 * 
	 * @param sp
	 */
	public void setSegmentTextSize(int sp) {
		// Sizes are set in dip units, so the value scales with screen density but not with the
		// user's font-size setting.
		textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,sp);
		textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,sp);
		textView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,sp);
		
	}
	/**
	 * Rounds to the nearest pixel: at density 2.0, 7.3 dp gives 7.3 * 2 + 0.5 = 15.1, which
	 * truncates to 15.
	 */
	private static int dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * Resets the selection to segment 0 and restores its left background, without calling the
	 * listener or OpenSegment.
	 */
	public void SetCheckSegment(int nNum){
		
		textView1.setSelected(true);
		textView2.setSelected(false);
		textView3.setSelected(false);
		
		textView1.setBackgroundResource(R.drawable.clock_seg_left);
		
	}

    /**
     * A position outside 0 to 2 changes nothing.
     */
    public void setSegmentText(CharSequence text, int position) {
		if (position == 0)
			textView1.setText(text);
		if (position == 1)
			textView2.setText(text);
		if (position == 2)
			textView3.setText(text);
	}

}
