/*
 * Shows a full-width list, anchored to the top of the window, of three content kinds the user can
 * add: an image file, a document file and a YouTube video. onCreate builds placeholder content
 * objects and wraps each in a ContentHolder. It hands the list to an inner ArrayAdapter that picks
 * each row's label and icon from the content type. Tapping a row finishes with RESULT_OK and the
 * chosen holder in the result intent under RETURN_TAG_SELECTED_CONTENT. Tapping the surrounding
 * container or the back icon finishes with RESULT_CANCELED.
 */
package io.flier.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.flier.flierapp.R;
import io.flier.model.domains.ContentHolder;
import io.flier.model.domains.File;
import io.flier.model.domains.FlierContent;
import io.flier.model.domains.SharedFile;
import io.flier.model.domains.Youtube;

import java.util.ArrayList;
import java.util.List;

/**
 * Add content dialog
 */

public class AddContent extends Activity
{

	/**
	 * Extra key under which the caller reads the chosen ContentHolder from the result intent.
	 */
	public static final String RETURN_TAG_SELECTED_CONTENT = "io.flier.selected.add.content.4893489";

	@BindView(R.id.a_addcon_listview)
	ListView lvContent;

	/**
	 * Backs the adapter directly, so its order (image, document, YouTube) is the row order and
	 * also the index used when a row is clicked.
	 */
	@NonNull
	private ArrayList<ContentHolder> aContent = new ArrayList<ContentHolder>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		// The window attributes are read here and written back only after the width is set below,
		// so gravity and width take effect together in one setAttributes call.
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		wmlp.gravity = Gravity.TOP;
		setContentView(R.layout.act_add_content);
		ButterKnife.bind(this);

		// The two shared files differ only in the encoding format set on their File; the adapter
		// later tells them apart through getFileType.
		SharedFile images = new SharedFile();
		File imageFile = new File();
		imageFile.setEncodingFormat("image");
		images.setFile(imageFile);
		images.setType(FlierContent.ContentType.SHAREDFILE);
		aContent.add(new ContentHolder(images));
		SharedFile document = new SharedFile();
		File documentFile = new File();
		documentFile.setEncodingFormat("document");
		document.setFile(documentFile);
		document.setType(FlierContent.ContentType.SHAREDFILE);
		aContent.add(new ContentHolder(document));
		Youtube youtube = new Youtube();
		youtube.setType(FlierContent.ContentType.YOUTUBE);
		aContent.add(new ContentHolder(youtube));

		wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(wmlp);


		lvContent.setAdapter(new AddContentAdapter(this, android.R.layout.simple_list_item_1, aContent));
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
			{
				Intent returnIntent = new Intent();
				// The position indexes aContent directly, which works because the adapter shows
				// that same list unfiltered; the cast needs ContentHolder to be Parcelable at
				// runtime, or it throws ClassCastException.
				returnIntent.putExtra(RETURN_TAG_SELECTED_CONTENT, (Parcelable) aContent.get(position));
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		});
		super.onCreate(savedInstanceState);
	}

	@OnClick(R.id.a_addcon_container)
	public void viewClicked()
	{
		setResult(RESULT_CANCELED);
		finish();
	}

	@OnClick(R.id.a_addcon_iv_back)
	public void backClicked()
	{
		setResult(RESULT_CANCELED);
		finish();
	}

	public class AddContentAdapter extends ArrayAdapter<ContentHolder>
	{

		private Context context;
		private List<ContentHolder> data;

		public AddContentAdapter(Context context, int resource, @NonNull List<ContentHolder> objects)
		{
			super(context, resource, objects);
			this.context = context;
			data = objects;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{

			// Inflates a fresh row on every call and ignores the view passed in for reuse.
			view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_content, parent, false);

			TextView tvName = (TextView) view.findViewById(R.id.item_content_tv_name);
			ImageView ivIcon = (ImageView) view.findViewById(R.id.item_content_iv_icon);
			ContentHolder content = data.get(position);
			switch (content.getContent().getType())
			{
				case YOUTUBE:
					tvName.setText("Youtube video");
					ivIcon.setImageResource(R.drawable.ic_youtube);
					break;
				case SHAREDFILE:
					// Any shared file whose file type is not IMAGE is labeled Document.
					if (((SharedFile) content.getContent()).getFile().getFileType() == FlierContent.ContentType.IMAGE)
					{
						tvName.setText("Image");
						ivIcon.setImageResource(com.zendesk.sdk.R.drawable.ic_image);
					}
					else
					{
						tvName.setText("Document");
						ivIcon.setImageResource(R.drawable.ic_document);
					}
					break;
				// Other content types keep the inflated row's default text and icon.
				default:
					break;
			}

			return view;
		}
	}

}
