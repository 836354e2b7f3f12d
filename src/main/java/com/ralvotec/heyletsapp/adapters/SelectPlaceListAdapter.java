/*
 * Supplies list rows for places held by a PlaceMan, one row per place. getCount and getItem pass
 * straight through to the manager. getView inflates or reuses a row, keeps a ViewHolder in its tag
 * and fills that holder from the manager's place at the position. The holder binds its views and
 * sets fonts once, when the row is created, so rebinding a recycled row only sets the icon, colour
 * and texts.
 */
package com.ralvotec.heyletsapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.managers.CategoryColorMan;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.ralvotec.heyletsapp.managers.ImageMan;
import com.ralvotec.heyletsapp.managers.PlaceMan;
import com.ralvotec.heyletsapp.models.HLPlace;
import com.makeramen.roundedimageview.RoundedImageView;
import com.noveogroup.android.log.Log;

public class SelectPlaceListAdapter extends BaseAdapter {

  private LayoutInflater layoutInflater = null;

  private PlaceMan mPlaceManager;
  
  public SelectPlaceListAdapter(PlaceMan placeManager) {
    // The inflater comes from the application context, so building the adapter needs no Activity.
    layoutInflater = LayoutInflater.from(MainApplication.getContext());
    mPlaceManager = placeManager;
  }

  @Override
  public int getCount() {
    return mPlaceManager.getCount();
  }

  @Override
  public Object getItem(int position) {
    return mPlaceManager.getItem(position);
  }

  @Override
  public long getItemId(int position) {
    // Every row reports the same id, 0.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    try {
      ViewHolder holder;
      if (convertView != null && convertView.getTag() != null) {
        // A recycled row keeps its ViewHolder in the tag, set when the row is first inflated; a
        // blank row from a failed bind has none and is replaced.
        holder = (ViewHolder) convertView.getTag();
      } else {
        convertView = layoutInflater.inflate(R.layout.fragment_dialog_select_place_item,
            parent, false);
        holder = new ViewHolder(convertView);
        convertView.setTag(holder);
      }

      holder.update(position);
    } catch (Exception e) {
      // Any failure while inflating or binding is logged and replaced by a bare View with no tag,
      // so the list still gets a row and that row is not reused as a holder.
      Log.e(e);
      convertView = new View(MainApplication.getContext());
    }

    return convertView;
  }

  public class ViewHolder {

    @InjectView(R.id.place_category_icon)
    RoundedImageView mCategoryIcon;

    @InjectView(R.id.place_name)
    TextView mPlaceName;

    @InjectView(R.id.place_address)
    TextView mPlaceAddress;

    @InjectView(R.id.place_category)
    TextView mPlaceCategory;

    @InjectView(R.id.place_distance)
    TextView mPlaceDistance;
    
    ViewHolder(View view) {
      ButterKnife.inject(this, view);
      FontMan.setRealRegular(mPlaceName);
      FontMan.setLight(mPlaceAddress, mPlaceCategory, mPlaceDistance);
    }

    void update(int position) {
      // The position indexes the same manager that getCount reads, so it must be below the
      // manager's count.
      HLPlace place = mPlaceManager.getItem(position);
      ImageMan.displayCategoryImage(place.getCategoryId(), mCategoryIcon);  
      mCategoryIcon.setBackgroundColor(
          CategoryColorMan.getInstance().getColor(place.getCategoryId()));
      mPlaceName.setText(place.getPlaceName());
      mPlaceAddress.setText(place.getAddress());
      mPlaceCategory.setText(place.getCategoryName());
      // Distance is shown in whole metres: 1.2345 km times 1000 is 1234.5, which rounds to 1235
      // and shows as "1235m".
      mPlaceDistance.setText(Math.round(place.getDistanceInKilometers() * 1000) + "m");
      
    }

  }
}
