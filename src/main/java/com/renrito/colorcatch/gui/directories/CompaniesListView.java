package com.renrito.colorcatch.gui.directories;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;

public class CompaniesListView extends ListView {
	
	public CompaniesListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CompaniesListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	/**
	 * The first call creates and attaches the adapter. Later calls only change the type on the
	 * adapter already attached, so that adapter must be a CompanyAdapter or the cast fails.
	 */
	public void setCompanyType(int type) {
		if(getAdapter() == null) {
			CompanyAdapter adapter = new CompanyAdapter();
			adapter.setCompanyType(type);
			setAdapter(adapter);
		} else {
			((CompanyAdapter)getAdapter()).setCompanyType(type);
			((CompanyAdapter)getAdapter()).notifyDataSetChanged();
		}
	}
	
	/**
	 * The adapter listing the companies of the selected type. The 'getItem' method returns the matching SellingPoint.
	 */
	public static class CompanyAdapter extends BaseAdapter {
		/**
		 * Selects the source list: 1 reads sellingPointsRetailer, 2 and 4 both read sellingPointsPainter,
		 * and 3 reads sellingPointsArchitect. Any other value, including the default 0, gives an empty
		 * list.
		 */
		public int companyType;
		
		@Override
		public int getViewTypeCount() {
			// All rows use one layout, so any recycled row can be rebound to any position.
			return 1;
		}
		
		@Override
		public int getItemViewType(int position) {
			return 1;
		}
		
		public void setCompanyType(int companyType) {
			this.companyType = companyType;
		}
		
		@Override
		public int getCount() {
			// This mapping must match getItem and getView. Otherwise a position counted here would
			// index a different list.
			if(companyType == 1)
				return ColorcatchApplication.getInstance().sellingPointsRetailer.size();
			else if(companyType == 2)
				return ColorcatchApplication.getInstance().sellingPointsPainter.size();
			else if(companyType == 4)
				return ColorcatchApplication.getInstance().sellingPointsPainter.size();
			else if(companyType == 3)
				return ColorcatchApplication.getInstance().sellingPointsArchitect.size();	
			else return 0;
		}
		
		/**
		 * Returns the SellingPoint at the given position, or null for an unknown company type.
		 */
		@Override
		public Object getItem(int position) {
			if(companyType == 1)
				return ColorcatchApplication.getInstance().sellingPointsRetailer.get(position);
			else if(companyType == 2)
				return ColorcatchApplication.getInstance().sellingPointsPainter.get(position);
			else if(companyType == 4)
				return ColorcatchApplication.getInstance().sellingPointsPainter.get(position);
			else if(companyType == 3)
				return ColorcatchApplication.getInstance().sellingPointsArchitect.get(position);
			else return null;
		}
		
		/**
		 * Uses the position as the item id.
		 */
		@Override
		public long getItemId(int position) {
			// Ids follow positions, so an id changes whenever the selected list changes.
			return position;
		}
		
		/**
		 * Returns the row showing the company name (or the contact's last name) and its formatted address.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View company;
			
			// Recycled rows already carry the holder that was set as their tag when they were
			// inflated.
			if(convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater)ColorcatchApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The row is inflated against the parent for its layout params, but it is not
				// attached, because the ListView adds rows itself.
				company = inflater.inflate(R.layout.list_item_two_lines_text, parent, false);
				holder.setNameView((TextView)company.findViewById(R.id.text1TextView));
				holder.setDetailView((TextView)company.findViewById(R.id.text2TextView));
				company.setTag(holder);
			} else {
				company = convertView;
				holder = (ViewHolder)company.getTag();
			}
			
			SellingPoint item = null;
			if(companyType == 1)
				item = ColorcatchApplication.getInstance().sellingPointsRetailer.get(position);
			else if(companyType == 2)
				item = ColorcatchApplication.getInstance().sellingPointsPainter.get(position);
			else if(companyType == 4)
				item = ColorcatchApplication.getInstance().sellingPointsPainter.get(position);
			else if(companyType == 3)
				item = ColorcatchApplication.getInstance().sellingPointsArchitect.get(position);
			
			// For an unknown type the row keeps whatever text it had, which for a recycled row is
			// the previous item's.
			if(item==null) return company;
			
			// The last name is used only when name is null. An empty name is still shown.
			if(item.name!=null)
				holder.getNameView().setText(item.name);
			else
				holder.getNameView().setText(item.lastName);
			
			holder.getDetailView().setText(item.getFormattedAddress());
			return company;
		}

		/**
		 * ViewHolder used to improve the list's display performance.
		 */
		public class ViewHolder {
			/**
			 * The TextView containing the name of the company.
			 */
			public TextView nameView;

			/**
			 * The TextView containing the formatted address of the company.
			 */
			public TextView detailView;
			
			private TextView getNameView() {
				return nameView;
			}

			private TextView setNameView(TextView nameView) {
				this.nameView = nameView;
				return nameView;
			}

			private TextView getDetailView() {
				return detailView;
			}

			private TextView setDetailView(TextView detailView) {
				this.detailView = detailView;
				return detailView;
			}

		}
	}
}
