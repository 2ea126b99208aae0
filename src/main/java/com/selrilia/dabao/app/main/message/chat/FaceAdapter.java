/*
 * Adapter for one page of a face picker grid: it holds the whole face list, shows the slice
 * starting at page * pageSize, and shifts each grid position by that offset before reading the
 * list.
 */
package com.selrilia.dabao.app.main.message.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.veldevel.net.Face;

import java.util.List;

public class FaceAdapter extends BaseAdapter {

private Context context;
private List<Face> faces;
private int pageSize;
private int page;

public FaceAdapter(Context context, List<Face> faces, int page,
				   int pageSize) {
	super();
	this.context = context;
	this.faces = faces;
	this.page = page;
	this.pageSize = pageSize;
}

public Face getFace(int position) {
	List<Face> currentPage = faces;
	position = page * pageSize + position;
	return currentPage.get(position);
}

@Override
public int getCount() {
	List<Face> currentPage = faces;
	// Full pages report pageSize and the last page reports the remainder. For example, with 20
	// faces, pageSize 8 and page 2, the test 20 > 24 fails, so the count is 20 - 16 = 4.
	int selectItemCount = currentPage.size() > (page + 1) * pageSize ? pageSize
			: (currentPage.size() - (page * pageSize));
	return selectItemCount;
}

@Override
public Object getItem(int position) {
	return getFace(position);
}

@Override
public long getItemId(int position) {
	return page * pageSize + position;
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
	ViewHolder holder = null;
	if (convertView == null) {
		holder = new ViewHolder();
		convertView = View.inflate(context, R.layout.chat_face_list_item, null);
		holder.textView = (TextView) convertView
				.findViewById(R.id.face_item_text_tv);
		holder.imageView = (ImageView) convertView
				.findViewById(R.id.face_item_image_iv);
		convertView.setTag(holder);
	} else {
		holder = (ViewHolder) convertView.getTag();
	}
	// Shifts the page-local position to a list index, as getFace and getItemId do; a reused
	// convertView supplies its tagged holder.
	position += page * pageSize;
	holder.textView.setText(faces.get(position).getText());
	holder.imageView.setImageResource(faces.get(position).getPngResId());
	return convertView;
}

static class ViewHolder {
	private TextView textView;
	private ImageView imageView;
}
}
