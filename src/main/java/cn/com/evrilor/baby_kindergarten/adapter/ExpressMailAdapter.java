/*
 * Lists express-mail entries, each with a module label and icon, a sender name and a time, grouped
 * under date headers. getView reads the module, name and formatted time from each entry. needTitle
 * compares each entry's formatted time with the previous one's to decide whether the row opens a
 * new date group. That decides whether the row shows its header or its divider. Rows are recycled
 * through a holder kept in the view's tag.
 */
package cn.com.evrilor.baby_kindergarten.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.ExpressMailListTable;
import cn.com.evrilor.utils.MyTextView;

import java.util.List;

/**
 * 快递邮箱列表适配器<br>
 */
public class ExpressMailAdapter extends BaseAdapter {

    private List<ExpressMailListTable> adapterList;
    private LayoutInflater adapterInflater;


    public ExpressMailAdapter(Context context,List<ExpressMailListTable> list) {
        adapterList = list;
        adapterInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return adapterList.size();
    }

    @Override
    public Object getItem(int position) {
        return adapterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list reference and redraws. needTitle reads the same list, so headers follow
     * the new order.
     */
    public void updateList(List<ExpressMailListTable> list){
    	adapterList = list;
    	notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        if (null == convertView) {
        	holder = new ViewHolder();
        	convertView = adapterInflater.inflate(R.layout.listitem_express_mail, null);
        	holder.expressMailBoundary = convertView.findViewById(R.id.express_mail_boundary);
        	holder.expressMailDateTitleLayout = (RelativeLayout) convertView.findViewById(R.id.express_mail_date_title_layout);
        	holder.expressMailDateText = (MyTextView) convertView.findViewById(R.id.express_mail_date_text);
        	holder.expressMailTypeImage = (ImageView) convertView.findViewById(R.id.express_mail_type_image);
        	holder.expressMailTypeText = (MyTextView) convertView.findViewById(R.id.express_mail_type_text);
        	holder.expressMailNameText = (MyTextView) convertView.findViewById(R.id.express_mail_name_text);
        	convertView.setTag(holder);
        }else{
        	holder = (ViewHolder) convertView.getTag();
        }
        
        String time = adapterList.get(position).getFormattime();
        String name = adapterList.get(position).getUname();
        String type = adapterList.get(position).getModule();
        // The module string is parsed as an int, so non-numeric text throws NumberFormatException.
        // Each listed code sets both label and icon; any other code sets neither.
        if(type!=null){
        	switch (Integer.parseInt(type)) {
			case 12://班级日志
				holder.expressMailTypeText.setText("班级日记");
				holder.expressMailTypeImage.setBackgroundResource(R.drawable.expressclassdiary);
				break;
			case 9://家长协同
				holder.expressMailTypeText.setText("家长协同");
				holder.expressMailTypeImage.setBackgroundResource(R.drawable.express_parent_syner);
				break;
			case 1://宝宝动态
				holder.expressMailTypeText.setText("宝宝动态");
				holder.expressMailTypeImage.setBackgroundResource(R.drawable.expressbabymsg);
				break;
			case 6://课程表
				holder.expressMailTypeText.setText("课程表");
				holder.expressMailTypeImage.setBackgroundResource(R.drawable.express_schedule);
				break;
			case 8://作品展
				holder.expressMailTypeText.setText("作品展");
				holder.expressMailTypeImage.setBackgroundResource(R.drawable.express_exhibition);
				break;
			case 3://活动相册
				holder.expressMailTypeText.setText("活动相册");
				holder.expressMailTypeImage.setBackgroundResource(R.drawable.expressalbum);
				break;
			case 5://喜讯
				holder.expressMailTypeImage.setBackgroundResource(R.drawable.expressredflower);
				holder.expressMailTypeText.setText("喜讯");
				break;
			default:
				break;
			}
        }
        holder.expressMailNameText.setText(name);
        holder.expressMailDateText.setText(time);
        
        // A row that starts a date group shows the date header and hides the boundary line. Other
        // rows do the opposite, so exactly one of the two is visible.
        if(needTitle(position)){
        	holder.expressMailDateTitleLayout.setVisibility(View.VISIBLE);
        	holder.expressMailBoundary.setVisibility(View.GONE);
        }else{
        	holder.expressMailDateTitleLayout.setVisibility(View.GONE);
        	holder.expressMailBoundary.setVisibility(View.VISIBLE);
        }
        
        return convertView;
    }

    /**
     * Views are looked up once per inflated row; the boundary is kept as a plain View because only
     * its visibility is changed.
     */
    private class ViewHolder{
    	private View expressMailBoundary ;
    	private RelativeLayout expressMailDateTitleLayout ;
        private MyTextView expressMailDateText ;
        private ImageView expressMailTypeImage ;
        private MyTextView expressMailTypeText ;
        private MyTextView expressMailNameText ;
    }
    
    /**
     * Decides whether a row starts a new date group. Position 0 always does and negative positions
     * never do. Otherwise the row's formatted time is compared as exact text with the previous
     * row's, and an empty value on either side means no header. For times "A", "A", "B" at
     * positions 0 to 2 the results are true, false, true.
     */
    public boolean needTitle(int position) {
		boolean b = false;
		if (position == 0){
			b = true;
		} else if (position < 0){
			b = false;
		} else {
			String currentDate = adapterList.get(position).getFormattime();
			String preDate = adapterList.get(position - 1).getFormattime();
			// TextUtils.isEmpty covers both null and "", so a missing time on either row means no
			// header rather than an exception.
			if (TextUtils.isEmpty(preDate) || TextUtils.isEmpty(currentDate)){
				b = false;
			} else{
				b = !currentDate.equals(preDate);
			}
		}
		return b;
	}
}
