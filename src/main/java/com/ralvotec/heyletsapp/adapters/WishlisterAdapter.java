/*
 * Feeds a RecyclerView a row of round profile images: one fixed first slot, followed by one slot
 * per wishlister held by WishlistersMan. Every count query also reports the total to the
 * AdapterCountChange listener. Binding shifts each position down by one to reach the manager's
 * list.
 */
package com.ralvotec.heyletsapp.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.managers.ImageMan;
import com.ralvotec.heyletsapp.managers.InterestsMan;
import com.ralvotec.heyletsapp.managers.WishlistersMan;
import com.makeramen.roundedimageview.RoundedImageView;

public class WishlisterAdapter extends RecyclerView.Adapter<WishlisterAdapter.WishlisterViewHolder>{
	public static class WishlisterViewHolder extends RecyclerView.ViewHolder{
		RoundedImageView iv;
		
		WishlisterViewHolder(View itemView) {
            super(itemView);
            iv = (RoundedImageView)itemView.findViewById(R.id.wishlister_image);
        }
	}
	
	/**
	 * Receives the total item count, including the fixed first slot, every time getItemCount runs.
	 */
	public interface AdapterCountChange { 
		void onCountChanged(int newCount);
	}
	
	WishlistersMan mWishlistersManager;
	AdapterCountChange mAdapterCountChange;
	
	public WishlisterAdapter(WishlistersMan man, AdapterCountChange adapterCountChange) {
		super();
		mWishlistersManager = man; 	
		mAdapterCountChange = adapterCountChange;
	}
	
	@Override
	public WishlisterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View v =  LayoutInflater.from(viewGroup.getContext()).
				inflate(R.layout.wishlister_item, viewGroup, false);
		return new WishlisterViewHolder(v);
	}

	@Override
	public void onBindViewHolder(WishlisterViewHolder wishlisterViewHolder, int position) {
		// Slot 0 keeps image id 0 and no border change. Slot 2, for example, shows the image and
		// border colour of wishlister 1. The no_profile_picture drawable is passed to ImageMan
		// along with the id.
		Long imgId = 0l; 
		if(position > 0){ //position 0 is not a wishlister
			imgId = mWishlistersManager.getItem(position-1).getImgId().longValue(); //get the imgId of the wishlister
		}		
		ImageMan.displayImage(imgId, ImageMan.ImageSize.LARGE, wishlisterViewHolder.iv, R.drawable.no_profile_picture);
		if(position > 0){
			String interests = mWishlistersManager.getItem(position-1).getInterests(); //get the interests string from the wishlister
			// The wishlister's interests string is mapped by InterestsMan to a colour, so
			// wishlisters with the same interests string get the same border colour.
			final int color = InterestsMan.getInstance().getColorKeyByInterestString(interests); //convert it into a color key
			wishlisterViewHolder.iv.setBorderColor(color); //set the border color
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}
	
	@Override
	public int getItemCount() {
		// A null manager still yields one slot, and three wishlisters give a count of 4. The
		// listener is called with that total, so it must not be null.
		int workingCount = (mWishlistersManager == null? 0 : mWishlistersManager.getCount()) + 1;
		mAdapterCountChange.onCountChanged(workingCount);
		return workingCount;
	}

}
