/*
 * Feeds a RecyclerView from one of three profile lists held by the DataProvider singleton, chosen
 * by setProviderType. The list is looked up again on every call, so refreshView shows whatever
 * DataProvider holds now. The adapter shows every list entry plus one extra footer row whose
 * position equals the list size. getItemViewType picks the row kind from the provider type, the
 * position and the account status, and onCreateViewHolder inflates the matching layout.
 * setProviderType must run before the adapter is asked for rows, because a switch on a null enum
 * throws.
 */
package com.prineto.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prineto.R;
import com.prineto.dataproviders.DataProvider;
import com.prineto.dataproviders.Lookup;
import com.prineto.dataproviders.UserProfile;
import com.prineto.holders.ExtendedPaddingViewHolder;
import com.prineto.holders.ExtendedVideoNotExistsViewHolder;
import com.prineto.holders.ExtendedVideoViewHolder;
import com.prineto.holders.ExtendedViewHolder;
import com.prineto.toro.ToroAdapter;
import com.prineto.toro.extended.ExtToroAdapter;
import com.prineto.toro.model.SimpleObject;

import java.util.ArrayList;

public class ExtendedAdapter extends ExtToroAdapter<ToroAdapter.ViewHolder> {


    /**
     * Stays null until setProviderType is called.
     */
    private ProviderType mProviderType = null;
    /**
     * Only the most recently created holder is kept; each onCreateViewHolder call overwrites it.
     */
    private ToroAdapter.ViewHolder viewHolder;

    public ExtendedAdapter(){
        super();

        // Stable ids come from getItemId, which returns the position itself.
        setHasStableIds(true);

    }

    @Override
    public ToroAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        // Any other type, including TYPE_VIDEO_NOT_EXISTS, falls to the last branch and gets the
        // not-exists layout.
        if (viewType == ExtendedViewHolder.TYPE_VIDEO){

            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_video_view, parent, false);

            viewHolder =  new ExtendedVideoViewHolder(view);


        } else if (viewType == ExtendedViewHolder.TYPE_BOTTOM_PADDING){

            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_padding_view, parent, false);
            viewHolder =  new ExtendedPaddingViewHolder(view);

        } else {

            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_video_not_exists_view, parent, false);
            viewHolder =  new ExtendedVideoNotExistsViewHolder(view);

        }

        return viewHolder;
    }


    @Override
    public Object getItem(int position) {

        // The footer sits one past the data: with 3 profiles, rows 0 to 2 come from the list and
        // row 3 gets an empty SimpleObject.
        if (position == getDataProvider().size()) {
            return new SimpleObject();
        }

        return getDataProvider().get(position);

    }


    @Override
    public int getItemViewType(int position) {

        // This test runs before the footer test, so a spectator with an empty FIND_FRIENDS list
        // sees row 0 (also the footer position) as not-exists, not as padding.
        if (mProviderType == ExtendedAdapter.ProviderType.FIND_FRIENDS && position == 0 &&
                Lookup.AccountStatus.SPECTATOR.getValue().equals(DataProvider.getInstance().getUserAccount().getAccountStatusType())) {
            return ExtendedViewHolder.TYPE_VIDEO_NOT_EXISTS;
        } else if (position == getDataProvider().size()) {

            return ExtendedViewHolder.TYPE_BOTTOM_PADDING;

        } else {

            return ExtendedViewHolder.TYPE_VIDEO;

        }
    }


    //The size of this adapter should be the array count of data source + 1 extra footer item.
    @Override
    public int getItemCount() {
        // An empty list still yields one row, the footer.
        return getDataProvider().size() + 1;
    }


    @Override
    public long getItemId(int position) {
        // Ids move with positions, so an insertion changes the id of every row below it.
        return position;
    }

    public ToroAdapter.ViewHolder getViewHolder() {
        return viewHolder;
    }

    public void refreshView(){
        // Rebinds every row, since the adapter keeps no copy of its own to compare against.
        this.notifyDataSetChanged();
    }

    public enum ProviderType{

        CONTACTS,
        FIND_FRIENDS,
        ADMIRERS,;

        /**
         * Returns DataProvider's list as it is now, not a snapshot.
         */
        public static ArrayList<UserProfile> getProvider(ProviderType providerType){

            ArrayList<UserProfile> dataProvider = null;
            switch (providerType) {

                case CONTACTS:

                    dataProvider = DataProvider.getInstance().getContacts();
                    break;

                case FIND_FRIENDS:

                    dataProvider = DataProvider.getInstance().getFindFriends();
                    break;


                case ADMIRERS:

                    dataProvider = DataProvider.getInstance().getAdmirers();
                    break;
            }

            return dataProvider;
        }
    }

    public void setProviderType(ProviderType providerType) {
        this.mProviderType = providerType;
    }

    public ArrayList<UserProfile> getDataProvider(){

        return ProviderType.getProvider(mProviderType);
    }

    public UserProfile getSelectedItem(int position){

        // Valid only for 0 to size minus 1; the footer position is out of range for the list.
        return getDataProvider().get(position);
    }


}
