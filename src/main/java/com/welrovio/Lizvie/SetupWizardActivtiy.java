/*
 * Shows the setup steps as swipeable fragment pages, with a row of radio dots kept in step with
 * the pager. onCreate reads the starting page, then findViewById, initView and setListener must
 * run in that order: the views must be found before the adapter and dots are built, and listeners
 * are attached after the starting dot is checked. Swiping clicks the dot for the new page;
 * checking a dot moves the pager to the page whose index equals the dot's id.
 */
package com.welrovio.Lizvie;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Wizard of PageCount pages with one radio dot per page. The "index" extra picks the page it starts
 * on and the dot checked for it.
 */
public class SetupWizardActivtiy extends FragmentActivity{
	
	private int currentIndicatorLeft = 0;
	private ViewPager mViewPager;
	private LayoutInflater mInflater;
	private RadioGroup rg_nav_content;
	
	/**
	 * Index of the page shown; it starts from the extra and follows each page change and dot
	 * check.
	 */
	private int mCurrentSelected = 0;
	private ImageView mAddBackImgBtn;
	private Adapter adapter;
	private TabFragmentPagerAdapter mAdapter;
	private Intent intent;
	private Bundle bundle;	
	/**
	 * Each holds the fragment most recently built for its step in getItem.
	 */
	private static SetupWizardFragment mStep1 = null,mStep2,mStep3,mStep4,mStep5;
	/**
	 * Number of pages and of dots; positions run from 0 to 3.
	 */
	private final int PageCount = 4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.setup_wizard);
	    intent = getIntent();	    
	    bundle = intent.getExtras();
	    
	    if (bundle != null) {
	    	// getInt gives 0 when the extra is missing, so the wizard then opens on the first
	    	// page.
	    	mCurrentSelected = bundle.getInt("index");
		}	
		
	    mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
	    mAddBackImgBtn = (ImageView) findViewById(R.id.btn_backfaq);
	    mAddBackImgBtn.setOnClickListener(new View.OnClickListener() {
			
	    	
			@Override
			public void onClick(View view) {
				finish();			
			}
		});
	    
	    
		
		findViewById();
		initView();
		setListener();
	}
	
	private void setListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mCurrentSelected = position;
				// performClick checks the dot, which fires onCheckedChanged and moveTab; setting
				// the page already shown leaves the pager where it is.
				if (rg_nav_content != null && rg_nav_content.getChildCount() > position) {
				      ((RadioButton) rg_nav_content.getChildAt(position)).performClick();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});

		rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is a page index because initNavigation gives each dot the id of its
				// page.
				moveTab(checkedId);
			}
		});
		
	}
	
	private void moveTab(int checkedId) {
		mViewPager.setCurrentItem(checkedId);
		mCurrentSelected = checkedId;
	}
	
	private void initView() {
		mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		// Must follow setAdapter; a pager without an adapter ignores this call.
		mViewPager.setCurrentItem(mCurrentSelected);
		
		initNavigation();
	}

	private void findViewById() {
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
	}
	
	private void initNavigation() {
		// Clearing first keeps a second call from adding a second set of dots.
		rg_nav_content.removeAllViews();
	    for (int i = 0; i < PageCount; i++) {
	      RadioButton rb = (RadioButton) mInflater.inflate(R.layout.nav_radiogroup_item, null);
	      // The id equals the page index, which moveTab relies on.
	      rb.setId(i);
	      // These sizes are in pixels, so the dots are 30 by 30 pixels on any screen density.
	      rb.setLayoutParams(new ViewGroup.LayoutParams(30, 30));

	      // The starting dot is checked here, before the change listener exists, so this doesn't
	      // call moveTab.
	      if (mCurrentSelected == i) {
	        rb.setChecked(true);
	      } else {
	        rb.setChecked(false);
	      }

	      rg_nav_content.addView(rb);
	    }
	}		
	
	public class Adapter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return false;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		//define the number of pages to be displayed
		@Override
		public int getCount() {
			return PageCount;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view;
			int layoutResid = 0;
			LayoutInflater mLayoutInflater = getLayoutInflater();
			switch (position) {
			case 0:			   
			    layoutResid = R.layout.setup_wizard_fragment_step1;
			    break;
			case 1:			   
			    layoutResid = R.layout.setup_wizard_fragment_step2;
			    break;
			case 2:			  
			   layoutResid = R.layout.setup_wizard_fragment_step3;
			   break;
			case 3:			   
			   layoutResid = R.layout.setup_wizard_fragment_step4;
			   break;
			case 4:			   
			   layoutResid = R.layout.setup_wizard_fragment_step5;
			   break;
			}

			view = mLayoutInflater.inflate(layoutResid, null);
			container.addView(view, 0);
			return view;
		}
		
		
	}

	public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
	    public TabFragmentPagerAdapter(FragmentManager fm) {
	      super(fm);
	    }
	    
	    @Override
	    public int getCount() {	    	
	      return PageCount;
	    }

	    @Override
	    public Fragment getItem(int position) {
	    	Fragment ft = null;
	        switch (position) {
			case 0:
				mStep1 = new SetupWizardFragment();
				mStep1.setLayoutResid(R.layout.setup_wizard_fragment_step1);
				mStep1.setViewText(getText(R.string.step1).toString());
				mStep1.setImage(R.drawable.step1_card);
				ft = mStep1;
				break;
			case 1:
				mStep2 = new SetupWizardFragment();
				mStep2.setLayoutResid(R.layout.setup_wizard_fragment_step2);
				mStep2.setViewText(getText(R.string.step2).toString());
				mStep2.setImage(R.drawable.step2);
				ft = mStep2;
				break;
			case 2:
				mStep3 = new SetupWizardFragment();
				mStep3.setLayoutResid(R.layout.setup_wizard_fragment_step3);
				mStep3.setViewText(getText(R.string.step3).toString());
				mStep3.setImage(R.drawable.step3);
				ft = mStep3;
				break;
			case 3:
				mStep4 = new SetupWizardFragment();
				mStep4.setLayoutResid(R.layout.setup_wizard_fragment_step4);
				mStep4.setViewText(getText(R.string.step4).toString());
				mStep4.setImage(R.drawable.step4);
				ft = mStep4;
				break;
			case 4:
				mStep5 = new SetupWizardFragment();
				mStep5.setLayoutResid(R.layout.setup_wizard_fragment_step4);
				mStep5.setViewText("Paso 5 : Disfrute su c\u00e1mara Vistacam.");
				mStep5.setImage(R.drawable.step5);
				ft = mStep5;
				break;
			}
	    	
	        return ft;
	    }
	}
}
