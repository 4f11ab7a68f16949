/*
 * Runs the tablet main screen, which stacks a tops pager, a feed pager and an info view in one
 * container and shows one at a time by visibility, switching from the navigation drawer. Both news
 * lists live in NewsListViewModel objects inside a retained fragment, so they outlive activity
 * recreation. On recreation they get new observers that point at this instance's views. onCreate
 * must build the views and the model before its final openTops call, because the open methods read
 * modelFR.data and the three views.
 */
package com.obsalia.obsalia;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.obsalia.obsalia.data.NewsItemData;
import com.obsalia.obsalia.kernel.DeviceInfo;
import com.obsalia.obsalia.kernel.SunImagesDiskCache;
import com.obsalia.obsalia.loaders.AbstractNewsLoader;
import com.obsalia.obsalia.loaders.FeedLoader;
import com.obsalia.obsalia.loaders.TopsLoader;
import com.obsalia.obsalia.util.LayoutParamsFactory;
import com.obsalia.obsalia.util.SunPostHTMLMakeupman;

@UiThread
public final class MainTabletActivity extends MainActivityBase {
	PostsPagerViewTablet feedView = null;
	PostsPagerViewTablet topsView = null;
	InfoView infoView = null;
	FrameLayout containerView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The three shared getInstance() helpers get this activity's cache dir, resources and
		// display on every creation, recreations included.
		SunImagesDiskCache.getInstance().initForCacheDir(this.getCacheDir());
		SunPostHTMLMakeupman.getInstance().initWithResources(this.getResources());
		DeviceInfo.getInstance().initWith(this.getWindowManager().getDefaultDisplay());

		this.setContentView(R.layout.activity_main_tablet);
		this.setupCustomStatusBar();

		Toolbar sunToolbar = this.findViewById(R.id.sun_toolbar);
		this.setupCustomToolbar(sunToolbar);

		this.drawerLayout = this.findViewById(R.id.main_tablet_drawer_layout);
		this.drawerToggle = this.createDrawerToggle(this.drawerLayout);
		this.navigationView = this.findViewById(R.id.main_tablet_navigation_view);
		this.navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem menuItem) {
				// The drawer closes for every item, even the section already shown; the open
				// methods then do nothing in that case.
				MainTabletActivity.this.drawerLayout.closeDrawers();
				switch (menuItem.getItemId()) {
				case R.id.navmenu_item_tops:
					MainTabletActivity.this.openTops();
					break;

				case R.id.navmenu_item_feed:
					MainTabletActivity.this.openFeed();
					break;

				case R.id.navmenu_item_info:
					MainTabletActivity.this.openInfo();
					break;
				}
				return true;
			}
		});

		// Each pager rebuilds the options menu when its shown post changes, and turns a swipe
		// refresh into a load for its own section; the view field is read when the callback runs.
		this.topsView = new PostsPagerViewTablet(this, new PostsPagerViewTablet.Observer() {
			@Override
			public void onPostShown() {
				MainTabletActivity.this.supportInvalidateOptionsMenu();
			}

			@Override
			public void onRefresh() {
				MainTabletActivity.this.startLoadingTops(MainTabletActivity.this.topsView);
			}
		});

		this.feedView = new PostsPagerViewTablet(this, new PostsPagerViewTablet.Observer() {
			@Override
			public void onPostShown() {
				MainTabletActivity.this.supportInvalidateOptionsMenu();
			}

			@Override
			public void onRefresh() {
				MainTabletActivity.this.startLoadingFeed(MainTabletActivity.this.feedView);
			}
		});

		this.infoView = new InfoView(this);

		this.containerView = this.findViewById(R.id.main_tablet_container);
		// All three views fill the container and overlap; the open methods keep exactly one of
		// them VISIBLE.
		this.containerView.addView(this.topsView, LayoutParamsFactory.createMatchParent());
		this.containerView.addView(this.feedView, LayoutParamsFactory.createMatchParent());
		this.containerView.addView(this.infoView, LayoutParamsFactory.createMatchParent());

		FragmentManager fm = this.getSupportFragmentManager();
		{
			try {
				// A fragment found by tag comes from an earlier instance of the activity. One
				// whose data is null is removed and dropped, so the branch below builds a fresh
				// model.
				this.modelFR = (RetainDataFragment<MainActivityModel>)fm.findFragmentByTag(TAG_MODEL_FRAGMENT);
				if (this.modelFR != null && this.modelFR.data == null) {
					fm.beginTransaction().remove(this.modelFR).commit();
					this.modelFR = null;
				}
			}
			catch (Exception e) {
				Log.e("sun", e.getMessage());
			}

			// The observers look up the view and the VM through the activity at call time. getVM
			// cannot capture the VM here because that VM may be the object being constructed.
			final NewsListVMObserver feedObserver = new NewsListVMObserver() {
				@Override
				@Nullable
				INewsPresenterView getView() {
					return MainTabletActivity.this.feedView;
				}

				@Override
				@NonNull
				NewsListViewModel<? extends AbstractNewsLoader> getVM() {
					return MainTabletActivity.this.modelFR.data.feedListVM;
				}
			};
			final NewsListVMObserver topsObserver = new NewsListVMObserver() {
				@Override
				@Nullable
				INewsPresenterView getView() {
					return MainTabletActivity.this.topsView;
				}

				@Override
				@NonNull
				NewsListViewModel<? extends AbstractNewsLoader> getVM() {
					return MainTabletActivity.this.modelFR.data.topsListVM;
				}
			};

			// commit() only schedules adding the fragment, but modelFR is assigned at once, so
			// openTops below can already read its data.
			if (this.modelFR == null) {
				this.modelFR = new RetainDataFragment<>();
				this.modelFR.data = new MainActivityModel(
						new NewsListViewModel<>(feedObserver, new FeedLoader()),
						new NewsListViewModel<>(topsObserver, new TopsLoader())
				);
				fm.beginTransaction().add(this.modelFR, TAG_MODEL_FRAGMENT).commit();
			}
			else {
				// A retained model reports to this instance's views from now on.
				this.modelFR.data.feedListVM.setObserver(feedObserver);
				this.modelFR.data.topsListVM.setObserver(topsObserver);
			}
		}

		// NO_SECTION matches no section, so the first openTops call always switches and loads.
		this.currentSection = NO_SECTION;

		// On first launch the tops list is empty, so this also starts loading it; a recreated
		// activity with retained tops items shows them without a load.
		this.openTops();
	}

	/**
	 * Entering tops shows its view, hides the other two, and updates the title and the drawer
	 * check. A load starts only if the tops model holds no items, so a list that never loaded is
	 * requested again each time the section is entered.
	 */
	void openTops() {
		// Choosing the section already shown does nothing.
		if (this.currentSection != TOPS_SECTION) {
			this.setToolbarTitle(R.string.navmenu_section_top_news);
			this.currentSection = TOPS_SECTION;
			this.topsView.setVisibility(View.VISIBLE);
			this.feedView.setVisibility(View.GONE);
			this.infoView.setVisibility(View.GONE);
			this.setCheckedTopsNaviMenu();

			if (this.modelFR.data.topsListVM.getNewsItems().isEmpty()) {
				this.startLoadingTops(this.topsView);
			}
		}
	}

	/**
	 * Works like openTops, but for the feed view and the feed model.
	 */
	void openFeed() {
		if (this.currentSection != FEED_SECTION) {
			this.setToolbarTitle(R.string.navmenu_section_feed);
			this.currentSection = FEED_SECTION;
			this.topsView.setVisibility(View.GONE);
			this.feedView.setVisibility(View.VISIBLE);
			this.infoView.setVisibility(View.GONE);
			this.setCheckedFeedNaviMenu();

			if (this.modelFR.data.feedListVM.getNewsItems().isEmpty()) {
				this.startLoadingFeed(this.feedView);
			}
		}
	}

	/**
	 * The info section hides both pagers and never starts a load.
	 */
	void openInfo() {
		if (this.currentSection != INFO_SECTION) {
			this.setToolbarTitle(R.string.navmenu_section_information);
			this.currentSection = INFO_SECTION;
			this.topsView.setVisibility(View.GONE);
			this.feedView.setVisibility(View.GONE);
			this.infoView.setVisibility(View.VISIBLE);
			this.setCheckedInfoNaviMenu();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The new orientation goes to the drawer toggle and both pagers; the info view gets no
		// notice.
		this.drawerToggle.onConfigurationChanged(newConfig);
		this.topsView.onOrientationChanged(newConfig.orientation);
		this.feedView.onOrientationChanged(newConfig.orientation);
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first. Otherwise the default handling runs, and the menu is
		// rebuilt so it matches what getDisplayingPost returns afterwards.
		if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
			this.drawerLayout.closeDrawer(GravityCompat.START);
		}
		else {
			super.onBackPressed();
			this.supportInvalidateOptionsMenu();
		}
	}


	/**
	 * Returns null in the info section and while no section is open.
	 */
	@Nullable
	@Override
	protected NewsItemData getDisplayingPost() {
		return (
				this.currentSection == FEED_SECTION ? this.feedView.getDisplayingItem() :
				this.currentSection == TOPS_SECTION ? this.topsView.getDisplayingItem() : null
		);
	}
}
