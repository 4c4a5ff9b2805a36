/*
 * Binds a list of module contents to rows that show the resource name, the owning module's name
 * and an icon for the module's type. The Module for a row is read from the map by the row
 * position, not by any id in the content, so the map must have an entry for every position the
 * list holds. The adapter keeps the list and map it is given and reads them on each getView call.
 */
package com.caldario.epaper.modules.epaper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContentListAdapter extends BaseAdapter
{
	/**
	 * The empty initial list is replaced by the constructor argument, which must be non-null
	 * because getCount calls size on it.
	 */
	private List<ModuleContent> contents = new ArrayList<ModuleContent>();
	private LayoutInflater inflater;
	/**
	 * Keyed by list position: modules.get(position) gives the module for content row position.
	 */
	private Map<Integer, Module> modules;

	public ContentListAdapter(Context cxt, List<ModuleContent> contents, Map<Integer, Module> modules)
	{
		this.contents = contents;
		inflater = LayoutInflater.from(cxt);
		this.modules = modules;
	}

	@Override
	public int getCount()
	{
		return contents.size();
	}

	@Override
	public Object getItem(int position)
	{
		return contents.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is simply its position, so ids change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (null == convertView)
		{
			// Recycled rows arrive with an older item's values, so every field below has to be set
			// again on each call.
			convertView = inflater.inflate(R.layout.adapter_content_list_item, null);
		}

		TextView name = (TextView) convertView.findViewById(R.id.resource_name);
		TextView moduleName = (TextView) convertView.findViewById(R.id.tx_module_name);
		ImageView moduleType = (ImageView) convertView.findViewById(R.id.img_module_type);
		// If the position is past the list end, the row keeps whatever the recycled view last
		// showed.
		if (position < contents.size())
		{
			// A position with no map entry gives null here, and the next calls would then throw.
			Module module = modules.get(position);
			name.setText(contents.get(position).getResourceName());
			moduleName.setText(module.getModuleInfo().getModuleName());
			// Maps the module id to its type icon. 123 and 126 share the video icon, and any other
			// id clears the image view.
			switch (module.getModuleInfo().getModuleId())
			{
			case 5:
				moduleType.setImageResource(R.mipmap.module_type_test);
				break;
			case 7:
				moduleType.setImageResource(R.mipmap.module_type_essay);
				break;
			case 9:
				moduleType.setImageResource(R.mipmap.module_type_train);
				break;
			case 10:
				moduleType.setImageResource(R.mipmap.module_type_repeat);
				break;
			case 15:
				moduleType.setImageResource(R.mipmap.module_type_listen_speak_exam);
				break;
			case 18:
				moduleType.setImageResource(R.mipmap.module_type_micro_skills);
				break;
			case 30:
				moduleType.setImageResource(R.mipmap.module_type_dictation);
				break;
			case 124:
				moduleType.setImageResource(R.mipmap.module_type_online_answer);
				break;
			case 126:
			case 123:
				moduleType.setImageResource(R.mipmap.module_type_video);
				break;
			default:
				// Clearing is needed because a recycled row may still hold another module's icon.
				moduleType.setImageDrawable(null);
				break;
			}
		}

		return convertView;
	}

}
