/*
 * Shows a restaurant's menu card as swipeable pages, one per filtered section, with sliding tabs
 * above the pager. onCreate reads the restaurant from the intent and queues a Volley request. The
 * loaded card arrives in onResponse, which stores it and only then builds the pager, because every
 * adapter method reads mMenuCard. A shake, or the choose-random-meal flag once the pager exists,
 * jumps to a random section and selects a random row in it. Leaving a page clears that page's row
 * selection.
 */
package de.mivoro.ui;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.tbouron.shakedetector.library.ShakeDetector;
import com.obreto.android.util.MyLog;

import de.mivoro.App;
import de.mivoro.R;
import de.mivoro.model.MenuCard;
import de.mivoro.model.MenuCardSection;
import de.mivoro.model.Restaurant;
import de.mivoro.request.ErrorListener;
import de.mivoro.request.RestaurantMenuCardRequest;
import de.mivoro.ui.adapter.FragmentHoldingAdapter;
import de.mivoro.ui.fragment.MenuCardSectionFragment;
import de.mivoro.ui.view.SlidingTabLayout;
import de.mivoro.util.LoadingIndicatorSupport;

import java.util.List;
import java.util.Random;

/**
 * TabListener keeps action-bar tabs pointing at pager pages, Response.Listener receives the loaded
 * card, and OnShakeListener triggers the random pick.
 */
public class MenuCardActivity extends ActionBarActivity implements ActionBar.TabListener,
		Response.Listener<MenuCard>, ShakeDetector.OnShakeListener
{

	/**
	 * Holds the Serializable Restaurant whose id is requested; onStart finishes the activity when
	 * the extra is absent.
	 */
	public static final String INTENT_EXTRA_RESTAURANT = "restaurant";
	public static final String INTENT_EXTRA_CHOOSE_RANDOM_MEAL = "choose_random_meal";
	/**
	 * Passed with the acceleration value to ShakeDetector.updateConfiguration in onCreate.
	 */
	private static final int SHAKE_THRESHOLD_SHAKE_NUMBER = 2;
	private static final float SHAKE_THRESHOLD_ACCELERATION = 1.0f;

	private FragmentHoldingAdapter mAdapter;
	/**
	 * Null until onResponse runs, so chooseRandomMeal ignores shakes that happen before the card
	 * has loaded.
	 */
	private MenuCard mMenuCard;
	private Restaurant mRestaurant;
	/**
	 * Read once from the intent, defaulting to false; when true, a random meal is picked as soon
	 * as the pager has been built.
	 */
	private boolean mChooseRandomMeal;

	/**
	 * Set only in initViewPager, so chooseMeal checks it for null before use.
	 */
	private ViewPager mPager;
	private SlidingTabLayout mSlidingTabLayout;
	private LoadingIndicatorSupport mLoadingIndicatorSupport;

	@Override
	protected void onStart()
	{
		super.onStart();
		if (!getIntent().hasExtra(MenuCardActivity.INTENT_EXTRA_RESTAURANT))
			finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_card);
		mRestaurant = (Restaurant) getIntent().getSerializableExtra(INTENT_EXTRA_RESTAURANT);
		mChooseRandomMeal = getIntent().getBooleanExtra(INTENT_EXTRA_CHOOSE_RANDOM_MEAL, false);

		mLoadingIndicatorSupport = new LoadingIndicatorSupport(this).addTo(R.id.progress_bar);
		setTitle(R.string.activity_menu_card_title);

		// Without the restaurant there is nothing to load; onStart finishes the activity.
		if (mRestaurant != null)
		{
			// The class name serves as the indicator tag, and onResponse hides the indicator with
			// the same tag.
			mLoadingIndicatorSupport.showLoadingIndicator(getClass().getName());
			// Success goes to onResponse on this activity; the anonymous ErrorListener runs the
			// base handling first and then hides the indicator.
			App.getRequestQueue().add(new RestaurantMenuCardRequest(mRestaurant.getId(), this, new ErrorListener(this)
			{
				@Override
				public void onErrorResponse(VolleyError volleyError)
				{
					super.onErrorResponse(volleyError);
					mLoadingIndicatorSupport.hideLoadingIndicator(MenuCardActivity.this.getClass().getName());
				}
			}));
		}

		// Registers this activity as the shake listener; detection itself only runs between
		// onResume and onPause.
		ShakeDetector.create(this, this);
		ShakeDetector.updateConfiguration(SHAKE_THRESHOLD_ACCELERATION, SHAKE_THRESHOLD_SHAKE_NUMBER);

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ShakeDetector.start();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		ShakeDetector.stop();
	}

	private void initViewPager()
	{

		// Positions index into getFilteredSections(), which is read on every call, so the count,
		// pages and titles always follow the current card.
		mAdapter = new FragmentHoldingAdapter(getSupportFragmentManager())
		{
			@Override
			public Fragment getItem(int i)
			{
				return MenuCardSectionFragment.newInstance(mMenuCard.getFilteredSections().get(i));
			}

			@Override
			public int getCount()
			{
				return mMenuCard.getFilteredSections().size();
			}

			@Override
			public CharSequence getPageTitle(int position)
			{
				return mMenuCard.getFilteredSections().get(position).getName();
			}
		};

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		// A page change clears the selected meal of the page left.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			// The first page is shown before any selection and may hold a shaken meal.
			private int mPreviousPos = mPager.getCurrentItem();

			@Override
			public void onPageSelected(int position)
			{
				if (mPreviousPos != -1)
					deselectMeal(mPreviousPos);
				// Remembers the page just shown so the next page change can clear its selection.
				mPreviousPos = position;
			}
		});

		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
		Resources res = getResources();
		mSlidingTabLayout.setSelectedIndicatorColors(res.getColor(R.color.sliding_tab_selected_indicator_color));
		mSlidingTabLayout.setDistributeEvenly(true);
		// Attached only after the pager has its adapter.
		mSlidingTabLayout.setViewPager(mPager);

		// Placed here because picking a meal needs both mMenuCard and a pager with an adapter. It is
		// posted, since setAdapter leaves page changes to the pager's next layout, which runs first.
		if (mChooseRandomMeal)
			mPager.post(new Runnable()
			{
				@Override
				public void run()
				{
					chooseRandomMeal();
				}
			});
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	{
		// Tab positions and pager indices are the same numbers.
		mPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	{
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	{
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// The Up/home action closes this screen.
			case (android.R.id.home):
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);

		}
	}

	@Override
	public void onResponse(MenuCard menuCard)
	{
		// Must be assigned before initViewPager, because the adapter reads it immediately.
		mMenuCard = menuCard;
		initViewPager();
		mLoadingIndicatorSupport.hideLoadingIndicator(getClass().getName());
	}

	@Override
	public void OnShake()
	{
		chooseRandomMeal();
	}

	private void chooseRandomMeal()
	{
		if (mMenuCard != null && !mMenuCard.getFilteredSections().isEmpty())
			chooseMeal(RandomChooser.nextMeal(mMenuCard));
	}

	private void chooseMeal(Point meal)
	{
		// x is the section index and y the entry index, so the point (2, 5) logs "section 2 meal
		// 5".
		MyLog.i(String.format("section %d meal %d", meal.x, meal.y));

		if (mPager != null && mAdapter != null)
		{
			// The page is switched first, which makes its fragment once the pager is laid out.
			mPager.setCurrentItem(meal.x);
			ListFragment frag = (ListFragment) mAdapter.getFragmentAtPosition(meal.x);
			if (frag != null)
				frag.setSelection(meal.y);
		}
	}

	private void deselectMeal(int fragmentPos)
	{
		// The cast relies on getItem always creating MenuCardSectionFragment pages.
		MenuCardSectionFragment frag = (MenuCardSectionFragment) mAdapter.getFragmentAtPosition(fragmentPos);
		frag.undoSelection();
	}

	/**
	 * Picks a section uniformly at random, then an entry within it. The result is a Point with x
	 * as the section and y as the entry. For example, with 3 sections, nextInt(3) might give 1; if
	 * section 1 has 4 entries, nextInt(4) might give 2, yielding (1, 2). Random.nextInt throws
	 * IllegalArgumentException for a bound of 0, so the card needs at least one filtered section,
	 * and the chosen section needs at least one entry.
	 */
	static class RandomChooser
	{
		static public Point nextMeal(MenuCard menuCard)
		{
			List<MenuCardSection> sections = menuCard.getFilteredSections();

			int sec = new Random().nextInt(sections.size());
			int meal = new Random().nextInt(sections.get(sec).getEntries().size());
			Point result = new Point(sec, meal);
			return result;
		}
	}
}
