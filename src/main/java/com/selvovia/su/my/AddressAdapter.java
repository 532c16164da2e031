/*
 * Shows a list of addresses as rows with name, phone, the joined province, city and county, the
 * details, and a marker for the default entry. Each row offers three actions: make it the default,
 * edit it, or delete it after a confirmation dialog. The default and delete actions call HttpPost
 * on a new thread, wait 500 ms, then read the static HttpPost.isOK flag and post "0" or "1" to a
 * Handler. That Handler changes the data list and calls notifyDataSetChanged. Edit starts
 * EditAddressActivity with the row's index.
 */
package com.selvovia.su.my;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovia.su.HttpPost;
import com.selvovia.su.MyApplication;
import com.selvovia.su.R;
import com.selvovia.su.dataclass.Address;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
	List<Address> data;
	Context context;
	ViewHolder holder;
	/**
	 * Keeps the caller's list reference itself, so the handlers' changes to it are also seen by
	 * the caller.
	 */
	public AddressAdapter(List<Address> data,Context context){
		this.data=data;
		this.context=context;
	}
	@Override
	public int getCount() {
		// The row count follows the list size, so a removal followed by notifyDataSetChanged
		// shrinks the list.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inf=LayoutInflater.from(context);
		
		// Only new rows are inflated and looked up; recycled rows get their views back from the
		// holder stored in their tag.
		if(convertView==null){
			convertView=inf.inflate(R.layout.address_item, null);
			holder=new ViewHolder();
			holder.address_name=(TextView)convertView.findViewById(R.id.address_name_text);
			holder.address_phone=(TextView)convertView.findViewById(R.id.address_phone_text);
			holder.address_region=(TextView)convertView.findViewById(R.id.address_region_text);
			holder.address_Detail=(TextView)convertView.findViewById(R.id.address_details_text);
			holder.address_mr=(TextView)convertView.findViewById(R.id.address_mr_text);
			holder.address_edit_btn=(TextView)convertView.findViewById(R.id.address_edit_btn);
			holder.address_delete_btn=(TextView)convertView.findViewById(R.id.address_delete_btn);
			holder.gou=(ImageView)convertView.findViewById(R.id.address_mrgou_img);
			holder.address_mr_btn=(LinearLayout)convertView.findViewById(R.id.address_mr_btn);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.address_name.setText(data.get(position).getName());
		holder.address_phone.setText(data.get(position).getPhone());

		// The parts are joined without separators, e.g. "A" + "B" + "C" gives "ABC".
		String r = data.get(position).getProvince() +data.get(position).getCity() + data.get(position).getCounty();
		holder.address_region.setText(r);
		holder.address_Detail.setText(data.get(position).getDetails());
		if(data.get(position).isIsdefault()){
			holder.gou.setImageResource(R.drawable.gou_t);
			holder.address_mr.setText(R.string.mrdz);
		}else{
			holder.gou.setImageResource(R.drawable.gou_f);
			holder.address_mr.setText(R.string.swmr);
		}
		// The inner controls are made non-focusable so they don't take focus away from the list
		// row.
		holder.address_mr_btn.setFocusable(false);
		holder.address_mr_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking an entry that is already the default does nothing.
				if(!data.get(position).isIsdefault()){
				final int id = data.get(position).getId();
				final int userid=MyApplication.userid;
				// The Handler is built on the thread handling the click, so handleMessage runs
				// there and can change the list and refresh the view.
				final Handler handler=new Handler(){
					@Override
					public void handleMessage(Message msg) {
						
						if(msg.obj=="0"){
							// On success every flag is cleared and only the clicked entry is set,
							// so at most one entry in the list is marked default;
							// HttpPost.udaddress() is called afterwards.
							for(int i=0;i<data.size();i++){
								data.get(i).setIsdefault(false);
							}
							data.get(position).setIsdefault(true);
							notifyDataSetChanged();
							
							HttpPost.udaddress();
						}
						else{
							Log.e("set", msg.obj.toString());
						}
					}
				};
				new Thread(new Runnable(){

					@Override
					public void run() {
						try {
							// The call returns no result. The outcome is read from HttpPost.isOK
							// after the 500 ms sleep, and it is read even if the sleep is
							// interrupted.
							HttpPost.addressdefault(id, userid, context);
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message msg=new Message();
						if(HttpPost.isOK){
							msg.obj="0";
						}else{
							msg.obj="1";
						}
						handler.sendMessage(msg);
					}
					
				}).start();
				}
			}
			
		});
		holder.address_edit_btn.setFocusable(false);
		holder.address_edit_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Action 1 and the row's index in this list are passed as extras.
				Intent i= new Intent(context,EditAddressActivity.class);
				i.putExtra("action", 1);
				i.putExtra("position", position);
				context.startActivity(i);
			}
		});
		holder.address_delete_btn.setFocusable(false);
		holder.address_delete_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirming runs the delete request; the negative button has a null listener, so
				// it only closes the dialog.
				AlertDialog.Builder b=new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);
				b.setMessage("确认删除地址");
				b.setPositiveButton(R.string.qr, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						final int userid=MyApplication.userid;
						// The id goes to deleteaddress as a string, whereas addressdefault takes
						// it as an int.
						final String id=data.get(position).getId()+"";
						// The Address object is captured so the success handler removes that
						// object rather than whatever entry sits at the index later.
						final Address address=data.get(position);
						final Handler handler=new Handler(){
							@Override
							public void handleMessage(Message msg) {
								
								if(msg.obj=="0"){
									// Removes the address itself: an earlier delete may have
									// moved it from the index it was bound at.
									data.remove(address);
									notifyDataSetChanged();
								}
								else{
									Log.e("set", msg.obj.toString());
								}
							}
						};
						new Thread(new Runnable(){

							@Override
							public void run() {
								try {
									HttpPost.deleteaddress(userid, id, context);
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								Message msg=new Message();
								// The same isOK check as the default action maps the outcome to
								// "0" for success and "1" for failure.
								if(HttpPost.isOK){
									msg.obj="0";
								}else{
									msg.obj="1";
								}
								handler.sendMessage(msg);
							}
							
						}).start();

					}
				});
				b.setNegativeButton(R.string.qx, null);
				b.show();
			}
		});
		return convertView;
	}
	/**
	 * Holds one row's views so getView can skip findViewById on recycled rows.
	 */
	class ViewHolder{
		TextView address_name,address_phone,address_region,address_Detail,address_mr,address_edit_btn,address_delete_btn;
		ImageView gou;
		LinearLayout address_mr_btn;
	}

}
