/*
 * Builds and refreshes the rows of a share-platform picker. loadItems fetches bound platforms from
 * SpipeDataManager and must run before any row is created, because clicks and refreshes index into
 * items by each row's position tag. setupView wires the shared click listener and records the
 * view. Clicking a bound platform flips its selection flag. Clicking an unbound one launches
 * AuthorizeActivity with request code 1001 and remembers its name in pendingPlatform. After
 * authorization returns, refreshAuthState selects that platform if it is now bound and redraws
 * every recorded row.
 */
package com.ss.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.app.ActivityHost;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.R;
import com.ss.android.sdk.activity.AuthorizeActivity;
import com.ss.android.sdk.app.OnListUpdateListener;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.model.ChannelInfo;

import java.util.ArrayList;
import java.util.Arrays;

public class PlatformAdapter {
   /**
    * Static, so the display style is shared by all adapters. 0 shows a checked/unchecked
    * indicator, 1 shows selection only through icon colouring, and other values leave icons
    * untouched.
    */
   private static int mode = 0;
   protected ActivityHost host;
   /**
    * A saturation of 0.1 nearly desaturates icons of unauthorized platforms.
    */
   ColorMatrixColorFilter grayFilter;
   boolean grayUnauthorized = true;
   protected boolean hideQzone = false;
   LayoutInflater inflater;
   protected ChannelInfo[] items;
   // selects whether the publishSelected or the selected flag of an item is used
   private boolean nightMode = false;
   protected String pendingPlatform;
   protected PlatformAdapter.PlatformCallback callback;
   protected Context context;
   protected SpipeDataManager manager;
   /**
    * Each view passed to setupView is kept here so that refreshAuthState can redraw it later.
    */
   protected ArrayList<View> views = new ArrayList<>();
   View.OnClickListener clickListener = new ItemClickListener(this);

   public PlatformAdapter(Context context, ActivityHost host, PlatformAdapter.PlatformCallback callback, LayoutInflater inflater) {
      this(context, host, callback, inflater, false);
   }

   public PlatformAdapter(Context context, ActivityHost host, PlatformAdapter.PlatformCallback callback, LayoutInflater inflater, boolean nightMode) {
      this.context = context;
      this.host = host;
      this.callback = callback;
      this.inflater = inflater;
      ColorMatrix matrix = new ColorMatrix();
      matrix.setSaturation(0.1F);
      this.grayFilter = new ColorMatrixColorFilter(matrix);
      this.nightMode = nightMode;
   }

   /**
    * True only for request code 1001 and a result other than RESULT_OK (-1). The Intent must also
    * carry a repeat_bind_error extra set to true.
    */
   public static boolean isRepeatBindError(int requestCode, int resultCode, Intent data) {
      boolean repeatBindError;
      if(requestCode == 1001 && resultCode != -1 && data != null) {
         repeatBindError = data.getBooleanExtra("repeat_bind_error", false);
      } else {
         repeatBindError = false;
      }

      return repeatBindError;
   }

   public View createView(int position, ChannelInfo item, ViewGroup parent) {
      // Inflated with attachToRoot false, so the caller must add the returned row to its parent.
      View view = this.inflater.inflate(this.callback.getLayoutId(), parent, false);
      this.setupView(position, item, view);
      return view;
   }

   public SpipeDataManager getManager() {
      return this.manager;
   }

   public ChannelInfo[] getItems() {
      return this.items;
   }

   public boolean loadItems() {
      this.manager = SpipeDataManager.getInstance();
      ChannelInfo[] platforms = this.manager.getBoundPlatforms(false);
      if(this.hideQzone) {
         ArrayList<ChannelInfo> list = new ArrayList<>(Arrays.asList(platforms));
         // Walks from the end and stops after one removal, so only the last qzone_sns entry is
         // dropped.
         for(int index = list.size() - 1; index >= 0; --index) {
            if("qzone_sns".equals(list.get(index).name)) {
               list.remove(index);
               break;
            }
         }

         // The pre-sized array lets toArray fill it in place and return it with the right element
         // type.
         this.items = new ChannelInfo[list.size()];
         this.items = list.toArray(this.items);
      } else {
         this.items = platforms;
      }

      return true;
   }

   public void refreshAuthState() {
      for(View view : this.views) {
         Object tag = view.getTag();
         if(tag == null || !(tag instanceof Integer)) {
            continue;
         }

         int index = ((Integer)tag).intValue();
         // An out-of-range tag ends the whole loop. Later rows are not redrawn and onRefresh is
         // not called.
         if(index < 0 || index >= this.items.length) {
            return;
         }

         ChannelInfo item = this.items[index];
         // Only the platform last sent to authorization is auto-selected, and only once the
         // manager reports it bound. nightMode decides which flag is set.
         if(item.bound && item.name.equals(this.pendingPlatform)) {
            if(this.nightMode) {
               item.publishSelected = true;
            } else {
               item.selected = true;
            }
         }

         this.updateItemView(view, item);
      }

      this.callback.onRefresh();
   }

   public void setGrayUnauthorized(boolean grayUnauthorized) {
      this.grayUnauthorized = grayUnauthorized;
   }

   public void setHideQzone(boolean hideQzone) {
      this.hideQzone = hideQzone;
   }

   public void setupView(int position, ChannelInfo item, View view) {
      view.setOnClickListener(this.clickListener);
      // The position is the index into items that toggleItem and refreshAuthState read back.
      view.setTag(Integer.valueOf(position));
      this.updateItemView(view, item);
      this.views.add(view);
   }

   public void toggleItem(View view) {
      Object tag = view.getTag();
      if(tag != null && tag instanceof Integer) {
         int index = ((Integer)tag).intValue();
         if(index >= 0 && index < this.items.length) {
            ChannelInfo item = this.items[index];
            // Bound platforms just toggle the flag that matches nightMode, e.g. selected true
            // becomes false, then the row and listener are refreshed.
            if(item.bound) {
               boolean newState = true;
               if(this.nightMode) {
                  if(item.publishSelected) {
                     newState = false;
                  }

                  item.publishSelected = newState;
               } else {
                  if(item.selected) {
                     newState = false;
                  }

                  item.selected = newState;
               }

               this.updateItemView(view, item);
               this.callback.onRefresh();
            } else {
               EventLogger.onEvent(this.context, "xiangping", "auth_" + item.name);
               // Remembered so that refreshAuthState can select this platform once the authorize
               // screen returns.
               this.pendingPlatform = item.name;
               Intent intent = new Intent(this.context, AuthorizeActivity.class);
               intent.putExtra("platform", item.name);
               // A host or an Activity context can receive the 1001 result. A plain Context needs
               // FLAG_ACTIVITY_NEW_TASK to start an activity, and no result comes back that way.
               if(this.host != null) {
                  this.host.startActivityForResult(intent, 1001);
               } else if(this.context instanceof Activity) {
                  ((Activity)this.context).startActivityForResult(intent, 1001);
               } else {
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  this.context.startActivity(intent);
               }
            }
         }
      }

   }

   public void updateItemView(View view, ChannelInfo item) {
      ImageView icon = (ImageView)view.findViewById(R.id.ss_icon);
      ImageView indicator = (ImageView)view.findViewById(R.id.ss_indicator);
      TextView name = (TextView)view.findViewById(R.id.name);
      if(name != null) {
         name.setText(item.nameResId);
      }

      AppConfig config = AppConfig.getInstance();
      // Mode 0 shows the indicator for bound items, with level 0 for checked and level 1 for
      // unchecked. Unbound items get a possibly grayed icon and a hidden indicator.
      if(mode == 0) {
         if(item.bound) {
            indicator.setVisibility(View.VISIBLE);
            icon.setImageResource(item.iconRes);
            if(this.nightMode) {
               if(item.publishSelected) {
                  indicator.setImageLevel(0);
               } else {
                  indicator.setImageLevel(1);
               }
            } else if(item.selected) {
               indicator.setImageLevel(0);
            } else {
               indicator.setImageLevel(1);
            }
         } else {
            // A positive resource id from AppConfig wins. Otherwise the normal icon is loaded and,
            // when grayUnauthorized is set, desaturated; mutate() keeps the filter off other users
            // of the same drawable.
            int iconRes = config.getUnboundIconRes(item);
            if(iconRes > 0) {
               icon.setImageResource(iconRes);
            } else {
               Drawable drawable = this.context.getResources().getDrawable(item.iconRes);
               if(this.grayUnauthorized) {
                  drawable.mutate().setColorFilter(this.grayFilter);
               }

               icon.setImageDrawable(drawable);
            }

            indicator.setVisibility(View.INVISIBLE);
         }
      } else if(mode == 1) {
         indicator.setVisibility(View.INVISIBLE);
         // Java precedence reads this as (nightMode && publishSelected) || selected. In night mode, a
         // set selected flag still counts as checked.
         if(!item.bound || !(this.nightMode && item.publishSelected || item.selected)) {
            int iconRes = config.getUnboundIconRes(item);
            if(iconRes > 0) {
               icon.setImageResource(iconRes);
            } else {
               Drawable drawable = this.context.getResources().getDrawable(item.iconRes);
               if(this.grayUnauthorized) {
                  drawable.mutate().setColorFilter(this.grayFilter);
               }

               icon.setImageDrawable(drawable);
            }
         } else {
            // Bound and checked items keep their full-colour icon.
            icon.setImageResource(item.iconRes);
         }
      }

   }

   /**
    * getLayoutId supplies the row layout for createView. onRefresh is called after each toggle of
    * a bound item and at the end of refreshAuthState.
    */
   public interface PlatformCallback extends OnListUpdateListener {
      int getLayoutId();

      void onRefresh();
   }
}
