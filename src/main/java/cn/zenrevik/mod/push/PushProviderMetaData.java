/*
 * Holds the push table's content URI and, through BaseColumns, its _id column name.
 */
package cn.zenrevik.mod.push;

import android.net.Uri;
import android.provider.BaseColumns;

public class PushProviderMetaData
{

	public static final class NoteTableMetaData implements BaseColumns
	{
		/**
		 * PushContentProvider.insert appends each new row id to this URI.
		 */
		public static final Uri CONTENT_URI = Uri
				.parse("content://cn.zenrevik.kwmusichd.PushContentProvider/pushcp");

	}
}
