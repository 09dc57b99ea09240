/*
 * Loads the statistics of one forum module in the background and shows them as a list card, or
 * shows an empty view when there is nothing to show. onActivityCreated reads the module id, looks
 * up the module, hides both result views and starts a StatisticsLoadTask. That task shows the
 * progress bar and fetches the statistics through forumManager, loading the module's config first
 * when it has none. It then turns each non-null count into a StatisticItem, wraps the items in a
 * StatisticsCard and fades the progress bar out. The refresh menu item and an activity result with
 * request code 111 each start a new load, and the theme's PrimaryBgColor being "DARK" selects the
 * dark layouts and colours throughout.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.model.StatisticItem;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.service.forum.ServiceResult;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The view fields are looked up in onActivityCreated and read by the task callbacks, so they must
 * be set before any task runs.
 */
public final class ForumStatisticsFragment extends Fragment {
    /**
     * Set in onCreate; it supplies the theme config and forumManager to every later callback.
     */
    protected ApplicationContext appContext;
    /**
     * Bundle.getLong returns 0 when "ARG_MODULE_ID" is absent, so a missing argument loads module
     * 0.
     */
    protected long moduleId;
    private ForumModule module;
    private CardViewNative statsCard;
    private TextView emptyView;
    /**
     * Holds the most recently started load, whose status the refresh action checks.
     */
    private StatisticsLoadTask loadTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would not be called and there would be no refresh
        // item.
        setHasOptionsMenu(true);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The comparison with "DARK" is exact and case-sensitive, so any other value falls through
        // to the light layout.
        if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_statistics_light, null);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);

        // Both result views start hidden, and onPostExecute decides which one becomes visible.
        this.moduleId = getArguments().getLong("ARG_MODULE_ID");
        this.module = this.appContext.forumManager.getModule(this.moduleId);
        this.statsCard = (CardViewNative) this.getActivity().findViewById(R.id.card_statistics_stats);
        this.statsCard.setVisibility(View.GONE);

        this.emptyView = (TextView) getActivity().findViewById(R.id.empty);
        this.emptyView.setVisibility(View.GONE);

        // The first load starts on its own each time the activity is created.
        this.loadTask = new StatisticsLoadTask();
        this.loadTask.execute(new Void[0]);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);

        try {
            MenuItem menuItem = menu.findItem(R.id.menu_refresh);
            // parseColor throws on an unrecognised colour string; the catch logs it and leaves the
            // item with the icon from the menu resource.
            int primaryColor = Color.parseColor(this.appContext.config.theme.ActionBarBgColor);
            // A white contrast colour means the action bar is dark, so the white icon is used.
            if (ColorUtils.getContrastColor(primaryColor) == Color.WHITE) // white contrast colour: dark action bar
            {
                menuItem.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                menuItem.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A new load starts only when there is none or the previous one has FINISHED, so
                // repeated taps during a load do not start loads in parallel.
                if (this.loadTask == null || this.loadTask.status == BaseAsyncTask.Status.FINISHED) {
                    this.loadTask = new StatisticsLoadTask();
                    this.loadTask.execute(new Void[0]);
                }
                break;
        }
        // Returns the superclass result, so the refresh click is not reported as handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 111 triggers a reload; unlike refresh, this path does not check whether a
        // load is already running.
        if (requestCode == 111) {
            this.loadTask = new StatisticsLoadTask();
            this.loadTask.execute(new Void[0]);
        }
    }

    /**
     * An inner class, so its callbacks read the fragment's fields; doInBackground takes no
     * arguments and returns an Object that onPostExecute casts back.
     */
    private final class StatisticsLoadTask extends BaseAsyncTask {
        @Override
        protected final void onPreExecute() {
            try {
                // getView can be null here; the exception is logged and the load goes on without a
                // visible spinner.
                ProgressBar progressBar = ((ProgressBar) getView().findViewById(R.id.progress));
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            return fetchStatistics();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The result may be null, because fetchStatistics returns null when the call throws.
            ServiceResult<ForumStatistics> serviceResult = (ServiceResult<ForumStatistics>) result;

            // Returning early when the fragment is detached skips getString and getActivity calls
            // that need an attached fragment, and the progress bar is not faded in that case.
            if (!ForumStatisticsFragment.this.isAdded()) {
                return;
            }

            // A null result, a failed result and one without data all show the empty view; a toast
            // appears only when the message is non-empty.
            if (serviceResult == null || !serviceResult.success || serviceResult.data == null) {
                statsCard.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                if (serviceResult != null && serviceResult.message != null && serviceResult.message.length() > 0) {
                    String errorMessage = serviceResult.message;
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                }
            } else {
                // With the default locale's pattern, a Number is grouped, e.g. 12345 becomes
                // "12,345" in an English locale.
                DecimalFormat df = new DecimalFormat();
                List<StatisticItem> items = new ArrayList<StatisticItem>();

                // A count becomes a row only when it is non-null. Rows keep the fixed order of
                // threads, posts, members, active members, total online and guests online.
                if (serviceResult.data.totalThreads != null) {
                    StatisticItem item = new StatisticItem();
                    item.label = getString(R.string.total_threads);
                    item.value = df.format(serviceResult.data.totalThreads);
                    items.add(item);
                }

                if (serviceResult.data.totalPosts != null) {
                    StatisticItem item = new StatisticItem();
                    item.label = getString(R.string.total_posts);
                    item.value = df.format(serviceResult.data.totalPosts);
                    items.add(item);
                }

                if (serviceResult.data.totalMembers != null) {
                    StatisticItem item = new StatisticItem();
                    item.label = getString(R.string.total_members);
                    item.value = df.format(serviceResult.data.totalMembers);
                    items.add(item);
                }

                if (serviceResult.data.activeMembers != null) {
                    StatisticItem item = new StatisticItem();
                    item.label = getString(R.string.active_members);
                    item.value = df.format(serviceResult.data.activeMembers);
                    items.add(item);
                }

                if (serviceResult.data.totalOnline != null) {
                    StatisticItem item = new StatisticItem();
                    item.label = getString(R.string.total_online);
                    item.value = df.format(serviceResult.data.totalOnline);
                    items.add(item);
                }

                if (serviceResult.data.guestOnline != null) {
                    StatisticItem item = new StatisticItem();
                    item.label = getString(R.string.guest_online);
                    item.value = df.format(serviceResult.data.guestOnline);
                    items.add(item);
                }

                // A successful result whose counts are all null still shows the empty view.
                if (items.size() > 0) {
                    StatisticsCard card = new StatisticsCard(appContext);
                    card.items = items;
                    card.init();
                    // setCard is used the first time; later refreshes replace the card that is
                    // already shown.
                    if (statsCard.getCard() == null) {
                        statsCard.setCard(card);
                    } else {
                        statsCard.replaceCard(card);
                    }

                    statsCard.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    statsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            // The bar fades out and ProgressHideListener sets it to GONE when the animation ends.
            try {
                if (getView() != null) {
                    ProgressBar progressBar = ((ProgressBar) getView().findViewById(R.id.progress));
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    anim.setAnimationListener(new ProgressHideListener(progressBar));
                    progressBar.startAnimation(anim);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the background thread. Any exception from loading the config or the statistics
         * is logged and null is returned, which onPostExecute shows as the empty view.
         */
        private ServiceResult<ForumStatistics> fetchStatistics() {
            ServiceResult<ForumStatistics> serviceResult = null;

            try {
                if (module.config == null)
                    appContext.forumManager.loadConfig(moduleId);
                serviceResult = appContext.forumManager.getStatistics(moduleId);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return serviceResult;
        }
    }

    /**
     * Without this listener the fade would end with the bar still in the layout; at the end of the
     * animation it is set to GONE.
     */
    final class ProgressHideListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * items must be assigned before init(), because initChildren iterates it to build the rows.
     */
    public final class StatisticsCard extends CardWithList {
        private List<CardWithList.ListObject> rows;
        List<StatisticItem> items;

        public StatisticsCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            StatisticsHeaderCard header = new StatisticsHeaderCard(mContext);
            // iconUrl is never set in this code, so setupInnerViewElements hides the header icon.
            header.mTitle = ForumStatisticsFragment.this.getString(R.string.statistics);
            return header;
        }

        @Override
        protected final void initCard() {
            // The card's own empty view is turned off because the fragment builds a card only when
            // there is at least one item and handles the empty case itself.
            setUseEmptyView(false);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
            rows = new ArrayList<>();
            for (StatisticItem item : items) {
                StatisticsRowCard row = new StatisticsRowCard(this);
                row.label = item.label;
                row.value = item.value;
                // Every row gets the same grey list icon.
                row.iconRes = R.drawable.ic_view_list_grey600_18dp;
                rows.add(row);
            }
            return rows;
        }

        @Override
        public final View setupChildView(CardWithList.ListObject listObject, View view) {
            TextView labelView = (TextView) view.findViewById(R.id.row_label);
            TextView valueView = (TextView) view.findViewById(R.id.row_value);
            ImageView iconView = (ImageView) view.findViewById(R.id.icon);
            StatisticsRowCard row = (StatisticsRowCard) listObject;
            labelView.setText(row.label);
            // long values are cut short with an ellipsis
            if (row.value.length() > 20) {
                valueView.setText(row.value.substring(0, 19) + "...");
            } else {
                valueView.setText(row.value);
            }
            iconView.setImageResource(row.iconRes);
            // Tints the icon light blue at alpha 200 of 255, whatever the theme.
            iconView.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public final int getChildLayoutId() {
            // Chooses the row layout by the same "DARK" test as the fragment layout.
            return appContext.config.theme.PrimaryBgColor.equals("DARK")
                    ? R.layout.forum_statistics_cardwithlist_item_dark
                    : R.layout.forum_statistics_cardwithlist_item_light;
        }

        public final class StatisticsHeaderCard extends CardHeader {
            public String iconUrl;

            public StatisticsHeaderCard(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                if (view != null) {
                    SimpleDraweeView headerIcoSDV = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (headerIcoSDV != null) {
                        // A null or empty iconUrl hides the icon view instead of loading an image.
                        if (TextUtils.isEmpty(iconUrl)) {
                            headerIcoSDV.setVisibility(View.GONE);
                        } else {
                            try {
                                // Passing the old controller lets the drawee view reuse it while
                                // loading the new URI; any parse or build exception is only
                                // logged.
                                headerIcoSDV.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl))
                                                .build())
                                        .setAutoPlayAnimations(false)
                                        .setOldController(headerIcoSDV.getController())
                                        .build());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(mTitle);
                        // The title colour follows the theme, with "DARK" taking the dark-theme
                        // title colour.
                        if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        public final class StatisticsRowCard extends CardWithList.DefaultListObject {
            public String label;
            public String value;
            public int iconRes;

            public StatisticsRowCard(Card parentCard) {
                super(parentCard);
                // A click shows the row's full, untruncated value as a long toast.
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public final void onItemClick(CardWithList.ListObject card) {
                        StatisticsRowCard statRow = (StatisticsRowCard) card;
                        Toast.makeText(appContext, statRow.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
}
