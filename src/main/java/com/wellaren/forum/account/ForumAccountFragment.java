/*
 * Shows a forum module's account screen as two list cards. One card holds sign-in, sign-up,
 * messages, conversations, profile and sign-out entries, chosen by whether a user is signed in;
 * the other holds people and statistics entries. Once the activity is created, both card views are
 * hidden and LoadAccountTask fetches the module config and user in the background if the shared
 * ForumModule lacks them, then builds fresh cards, shows them and rebuilds the options menu. Each
 * card item carries an action string that its click listener maps to an activity launch.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.task.BaseAsyncTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jio.prime.membership.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own search view listener, but only submission does work; text changes and closing
 * return false so the search view keeps its default behaviour.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Most recently started load; the refresh menu item checks its status so a tap does not start
	 * a second load while one is running.
	 */
	private LoadAccountTask loadTask;
	protected ApplicationContext appContext;
	/**
	 * Read from the fragment arguments and sent as ARG_MODULE_ID to each activity this screen
	 * launches.
	 */
	protected long moduleId;
	/**
	 * Stays null until the options menu is built; onQueryTextSubmit collapses it after a search is
	 * launched.
	 */
	protected MenuItem searchItem = null;
	/**
	 * Module state held by forumManager; the card builders read its config and user when they run,
	 * so the cards show the state as of the last load.
	 */
	private ForumModule session;
	/**
	 * Host views from the activity layout; the inner card objects they display are rebuilt and
	 * swapped on every load.
	 */
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	private SearchView searchView;

	/**
	 * setHasOptionsMenu is required for onCreateOptionsMenu to be called, and appContext is cached
	 * here because onCreateView reads the theme from it.
	 */
	public final void onCreate(Bundle inState) {
		super.onCreate(inState);
		setHasOptionsMenu(true);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only a theme value of exactly "DARK" picks the dark layout; any other value gets the
		// light one.
		return appContext.config.theme.PrimaryBgColor.equals("DARK") ? inflater.inflate(R.layout.forum_account_dark, null) : inflater.inflate(R.layout.forum_account_light, null);
	}

	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Bundle.getLong returns 0 when the key is absent, so the arguments must carry
		// ARG_MODULE_ID for the right module to be found.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		session = appContext.forumManager.getModule(moduleId);

		accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
		// Both cards stay hidden until LoadAccountTask.onPostExecute fills and shows them, so no
		// half-loaded card appears.
		accountCard.setVisibility(View.GONE);
		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);

		loadTask = new LoadAccountTask();
		loadTask.execute(new Void[0]);
	}

	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);
			// Search shows only when the module allows guest search or a user is signed in, and
			// only inside MainActivity; in every other case the item is hidden and the icons are
			// left as inflated.
			if ((session.isGuestSearchEnabled() || session.isSignedIn()) && (getActivity() instanceof MainActivity)) {
				searchItem.setVisible(true);
				searchView = (SearchView) searchItem.getActionView();
				// A failure while wiring the search view is logged on its own so the icon tinting
				// below still runs.
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));
					SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
					// Without a SearchManager the view gets no searchable info, but submissions
					// still reach onQueryTextSubmit through the listener set below.
					if (searchManager != null) {
						SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
						searchView.setSearchableInfo(info);
					}
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
				// When the contrast color for the action bar background is white, white icons are
				// used; any other result gives black icons. A theme color string that
				// Color.parseColor rejects throws and is logged by the outer catch.
				if (ColorUtils.getContrastColor(Color.parseColor(appContext.config.theme.ActionBarBgColor)) == Color.WHITE) {
					refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			} else {
				searchItem.setVisible(false);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A refresh tap while the current load is still running is ignored; the item is still
			// passed on to the superclass.
			if (loadTask == null || loadTask.status == BaseAsyncTask.Status.FINISHED) {
				loadTask = new LoadAccountTask();
				loadTask.execute(new Void[0]);
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}	

	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 111 starts a new load straight away, without checking the status of any
		// running task.
		if (requestCode == 111) {
			loadTask = new LoadAccountTask();
			loadTask.execute(new Void[0]);
		}
	}

	/**
	 * cardslib calls initCardHeader, initCard and initChildren during init(), so every new
	 * instance reads the session as it is at that moment.
	 */
	public final class AccountCard extends CardWithList {
		private List<CardWithList.ListObject> items;

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			AccountCardHeader header;
			header = new AccountCardHeader(mContext);
			// The user name and avatar are shown only for a signed-in user with a non-empty name;
			// otherwise the generic title is used and avatarUrl stays null, which selects the
			// default avatar.
			if (session.isSignedIn() && !TextUtils.isEmpty(session.user.userName)) {
				header.mTitle = session.user.userName;
				header.avatarUrl = session.user.avatarUrl;
			} else {
				header.mTitle = getString(R.string.account);
			}
			return header;
		}

		@Override
		protected final void initCard() {
			setUseEmptyView(false);
		}

		@Override
		protected final List<CardWithList.ListObject> initChildren() {
			items = new ArrayList<CardWithList.ListObject>();

			if (!session.isSignedIn()) {
				AccountCardItem item = new AccountCardItem(this);
				item.title = getString(R.string.sign_in);
				item.action = "SIGNIN";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(item);
			}

			// Sign Up
			if (!session.isSignedIn()) {
				// The flag is compared as the string "1", so a null config, a null flag or any
				// other value hides Sign up.
				if (session.config != null && session.config.signUpAllowed != null && session.config.signUpAllowed.equals("1")) {
					AccountCardItem item = new AccountCardItem(this);
					item.title = getString(R.string.sign_up);
					item.action = "SIGNUP";
					item.iconRes = R.drawable.ic_person_grey600_18dp;
					items.add(item);
				}
			}

			// Message
			if (session.isSignedIn() && session.isMessageEnabled()) {
				AccountCardItem item = new AccountCardItem(this);
				item.title = getString(R.string.messages);
				item.action = "MESSAGE";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(item);
			}

			// Conversation
			if (session.isSignedIn() && session.isConversationEnabled()) {
				AccountCardItem item = new AccountCardItem(this);
				item.title = getString(R.string.conversations);
				item.action = "CONVERSATION";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(item);
			}

			// Profile
			if (session.isSignedIn()) {
				AccountCardItem item = new AccountCardItem(this);
				item.title = getString(R.string.profile);
				item.action = "PROFILE";
				item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				items.add(item);
			}

			// Sign Out
			if (session.isSignedIn()) {
				AccountCardItem item = new AccountCardItem(this);
				item.title = getString(R.string.sign_out);
				item.action = "SIGNOUT";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(item);
			}

			return items;
		}

		@Override
		public final View setupChildView(CardWithList.ListObject cardItem, View view) {
			TextView labelView = (TextView) view.findViewById(R.id.row_label);
			TextView valueView = (TextView) view.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) view.findViewById(R.id.icon);

			AccountCardItem foItem = (AccountCardItem) cardItem;
			labelView.setText(foItem.title);
			valueView.setText(foItem.value);

			iconView.setImageResource(foItem.iconRes);
			// Every icon gets the same fixed tint at alpha 200 of 255, whatever the theme.
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		@Override
		public final int getChildLayoutId() {
			return appContext.config.theme.PrimaryBgColor.equals("DARK") ? R.layout.forum_account_cardwithlist_item_dark : R.layout.forum_account_cardwithlist_item_light;
		}

		public final class AccountCardHeader extends CardHeader {
			/**
			 * Set by initCardHeader only for a signed-in user with a name.
			 */
			public String avatarUrl;

			public AccountCardHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void setupInnerViewElements(View view) {
				if (view != null) {
					SimpleDraweeView avatarView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (avatarView != null) {
						try {
							// A null or empty URL loads the theme's bundled default avatar;
							// otherwise the URL is parsed and loaded. Passing the old controller
							// lets Fresco reuse it when the header is rebound.
							if (TextUtils.isEmpty(avatarUrl)) {
								// No avatar: show the default one for the theme
								if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
									avatarView.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build()).setAutoPlayAnimations(false)
											.setOldController(avatarView.getController()).build());
								} else {
									avatarView.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build()).setAutoPlayAnimations(false)
											.setOldController(avatarView.getController()).build());
								}
							} else {
								avatarView.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build()).setAutoPlayAnimations(false)
										.setOldController(avatarView.getController()).build());
							}
						} catch (Exception e) {
							// A failed image request is logged and the title below is still set.
							ErrorLogger.log(e);
						}
					}
					TextView titleView = (TextView) view.findViewById(R.id.card_header_title);
					if (titleView != null) {
						titleView.setText(mTitle);
						// The title color follows the same "DARK" test as the layouts.
						if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
							titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		/**
		 * Each item attaches its own click listener in the constructor, and the listener branches
		 * on action. Action must be set before a click arrives, because equals is called on it.
		 */
		public final class AccountCardItem extends CardWithList.DefaultListObject {
			public String title;
			public String value;
			public int iconRes;
			public String action;

			public AccountCardItem(Card card) {
				super(card);
				setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public final void onItemClick(CardWithList.ListObject cardItem) {
						AccountCardItem fiItem = (AccountCardItem) cardItem;
						if (fiItem.action.equals("MESSAGE")) {
							Intent intent = new Intent(appContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (fiItem.action.equals("CONVERSATION")) {
							Intent intent = new Intent(appContext, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (fiItem.action.equals("SETTINGS")) {
							Intent intent = new Intent(appContext, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (fiItem.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (fiItem.action.equals("PROFILE")) {
							// Sign-in is checked again at click time, because the session may have
							// changed since the card was built.
							if (session.isSignedIn()) {
								Intent intent = new Intent(appContext, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", session.user.userName);
								intent.putExtra("ARG_USER_ID", session.user.userId);
								appContext.startActivity(intent);
							}
						} else if (fiItem.action.equals("SIGNIN")) {
							Intent intent = new Intent(appContext, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Sign-in and sign-up start through the host activity with request
							// codes 3 and 7, so the activity receives the result.
							getActivity().startActivityForResult(intent, 3);
						} else if (fiItem.action.equals("SIGNUP")) {
							Intent intent = new Intent(appContext, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (fiItem.action.equals("SIGNOUT")) {
							// Sign-out asks for confirmation first; "no" only dismisses the
							// dialog.
							new AlertDialog.Builder(getActivity())
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(getString(R.string.sign_out_prompt))
									.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
										@Override
										public final void onClick(DialogInterface dialog, int which) {
											// Local state and stored credentials are cleared
											// before the background sign-out, so the navigation
											// refresh already sees a signed-out session. The cast
											// requires the host activity to be MainActivity.
											session.user = null;
											appContext.forumPreferences.setToken(session, null);
											appContext.forumPreferences.setCookie(session, null);
											new SignOutTask().execute(new Void[0]);
											((MainActivity) getActivity()).refreshNavigation();
										}
									}).setNegativeButton(getString(R.string.no), null).show();
						}
					}
				});
			}
		}
	}

	/**
	 * Built the same way as AccountCard but shows only a fixed title in its header.
	 */
	public final class ForumCard extends CardWithList {
		private List<CardWithList.ListObject> items;

		public ForumCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			ForumCardHeader header;
			header = new ForumCardHeader(mContext);
			header.mTitle = getString(R.string.forum);
			return header;
		}

		@Override
		protected final void initCard() {
			setUseEmptyView(false);
		}

		@Override
		protected final List<CardWithList.ListObject> initChildren() {
			// People needs a loaded config that does not disable it, plus either a guestMemberList
			// of "1" or a signed-in user. Statistics is always added last, so a guest with
			// guestMemberList "0" sees only Statistics.
			items = new ArrayList<CardWithList.ListObject>();

			// People: needs the forum config, and either guest access to the member list or a signed-in user
			if (session.config != null && !session.isPeopleDisabled()
					&& ((session.config.guestMemberList != null && session.config.guestMemberList.equals("1")) || session.isSignedIn())) {
				ForumCardItem item = new ForumCardItem(this);
				item.title = getString(R.string.people);
				item.action = "PEOPLE";
				item.iconRes = R.drawable.ic_group_grey600_48dp;
				items.add(item);
			}

			// Statistics
			ForumCardItem item = new ForumCardItem(this);
			item.title = getString(R.string.statistics);
			item.action = "STATISTICS";
			item.iconRes = R.drawable.ic_view_list_grey600_18dp;
			items.add(item);

			return items;
		}

		@Override
		public final View setupChildView(CardWithList.ListObject cardItem, View view) {
			TextView labelView = (TextView) view.findViewById(R.id.row_label);
			TextView valueView = (TextView) view.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) view.findViewById(R.id.icon);

			ForumCardItem foItem = (ForumCardItem) cardItem;
			labelView.setText(foItem.title);
			valueView.setText(foItem.value);

			iconView.setImageResource(foItem.iconRes);
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		@Override
		public final int getChildLayoutId() {
			return appContext.config.theme.PrimaryBgColor.equals("DARK") ? R.layout.forum_account_cardwithlist_item_dark : R.layout.forum_account_cardwithlist_item_light;
		}

		public final class ForumCardHeader extends CardHeader {
			/**
			 * Read by setupInnerViewElements to decide whether the header icon is shown.
			 */
			public String avatarUrl;

			public ForumCardHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void setupInnerViewElements(View view) {
				if (view != null) {
					SimpleDraweeView avatarView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (avatarView != null) {
						// ForumCard's initCardHeader() never sets avatarUrl, so this card's header icon is
						// hidden.
						if (TextUtils.isEmpty(avatarUrl)) {
							avatarView.setVisibility(View.GONE);
						} else {
							try {
								avatarView.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build()).setAutoPlayAnimations(false)
										.setOldController(avatarView.getController()).build());
							} catch (Exception e) {
								ErrorLogger.log(e);
							}
						}
					}
					TextView titleView = (TextView) view.findViewById(R.id.card_header_title);
					if (titleView != null) {
						titleView.setText(mTitle);
						if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
							titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		/**
		 * Handles only STATISTICS and PEOPLE clicks, and both start without a request code.
		 */
		public final class ForumCardItem extends CardWithList.DefaultListObject {
			public String title;
			public String value;
			public int iconRes;
			public String action;

			public ForumCardItem(Card card) {
				super(card);
				setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public final void onItemClick(CardWithList.ListObject cardItem) {
						ForumCardItem fiItem = (ForumCardItem) cardItem;

						if (fiItem.action.equals("STATISTICS")) {
							Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (fiItem.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
					}
				});
			}
		}
	}

	@Override
	public final boolean onClose() {
		return false;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(intent);
		searchItem.collapseActionView();
		return true;
	}

	@Override
	public final boolean onQueryTextChange(String newText) {
		return false;
	}

	/**
	 * The fade animation does not change visibility, so this listener hides the progress bar once
	 * the fade ends; without it the faded bar would still take up layout space.
	 */
	final class HideProgressListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * doInBackground returns loadAccount's Boolean, but onPostExecute does not read it and builds
	 * the cards from whatever the session now holds.
	 */
	private final class LoadAccountTask extends BaseAsyncTask {
		@Override
		protected final Object doInBackground() {
			return loadAccount();
		}

		@Override
		protected final void onPostExecute(Object result) {
			// The fragment may have been detached while the task ran, and after that getActivity
			// and the card views are unusable.
			if (!isAdded())
				return;
			final AccountCard accountCard = new AccountCard(appContext);
			accountCard.init();

			// The first load attaches the card and later loads replace it in place, so a refresh
			// reuses the same views.
			if (ForumAccountFragment.this.accountCard.getCard() == null) {
				ForumAccountFragment.this.accountCard.setCard(accountCard);
			} else {
				ForumAccountFragment.this.accountCard.replaceCard(accountCard);
			}
			ForumAccountFragment.this.accountCard.setVisibility(View.VISIBLE);

			final ForumCard forumCard = new ForumCard(appContext);
			forumCard.init();

			if (ForumAccountFragment.this.forumCard.getCard() == null) {
				ForumAccountFragment.this.forumCard.setCard(forumCard);
			} else {
				ForumAccountFragment.this.forumCard.replaceCard(forumCard);
			}
			ForumAccountFragment.this.forumCard.setVisibility(View.VISIBLE);
			// The options menu was built before the config and user were loaded, and search shows
			// by them, so it is built again.
			getActivity().invalidateOptionsMenu();

			try {
				// The fade runs only while the fragment has a view; any failure is logged so it
				// cannot undo the card update above.
				if (getView() != null) {
					ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
					Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					fadeOutAnimation.setAnimationListener(new HideProgressListener(progressBar));
					progressBar.startAnimation(fadeOutAnimation);
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
			}

		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPreExecute() {
			try {
				// getView is null before the view exists, and the resulting exception is caught
				// and logged instead of stopping the load.
				ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		/**
		 * Config and user are fetched only when the session lacks them, so a refresh keeps cached
		 * values. Stored token and cookie are copied into the manager only when it has no
		 * credentials yet. Any exception is logged and gives false.
		 */
		private Boolean loadAccount() {
			try {
				if (session.config == null) {
					appContext.forumManager.loadConfig(moduleId);
				}

				if (session.user == null) {
					// Restore the stored credentials before loading the user
					if (!appContext.forumManager.hasCredentials()) {
						String token = appContext.forumPreferences.getToken(session);
						String cookie = appContext.forumPreferences.getCookie(session);
						appContext.forumManager.setCredentials(token, cookie);
					}
					appContext.forumManager.loadUser(moduleId);
				}

				return true;
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
			return false;
		}
	}

	/**
	 * The dialog has already cleared the stored preferences; this task signs out with the server
	 * and then clears the manager's in-memory token and cookie.
	 */
	private final class SignOutTask extends BaseAsyncTask {
		private boolean refreshed = false;

		@Override
		protected final Object doInBackground() {
			refreshed = appContext.forumManager.signOut(moduleId);
			// These are cleared after signOut returns, whatever it returns; if signOut throws,
			// this line is not reached.
			appContext.forumManager.token = null;
			appContext.forumManager.cookie = null;
			return null;
		}

		@Override
		protected final void onPostExecute(Object result) {
			try {
				isAdded();
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPreExecute() {
		}
	}
}
