/*
 * Sorts files into categories by extension list, and pairs each category with a display name, a
 * drawable icon and an integer id. A static block fills four public maps keyed by TYPE from
 * parallel arrays. The Context constructor reads those maps to fill one instance's fields. files
 * holds the File objects collected for that category.
 */
package com.telrelix.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.lt.mssj.bd.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FileType {
	public static enum TYPE {
		TYEP_AUDIO, TYEP_DOC, TYPE_PIC, TYEP_MP3, TYPE_APK,
		TYPE_ZIP,
	}

	/**
	 * Integer ids; the static block stores only the six values listed in showIds, and TYEP_FILE
	 * and TYPE_OTHER are not among them.
	 */
	private static final int TYEP_AUDIO = 0, 
							  TYEP_DOC = 1, 
							  TYEP_PIC = 2, 
							  TYEP_MP3 = 3, 
							  TYEP_FILE = 6, 
							  TYPE_APK = 4,
							  TYPE_ZIP=5, TYPE_OTHER = 7;

	/**
	 * Extension lists per category, tied to a TYPE by their position in showTags.
	 */
	private static final String[] PICTUREFLAGS = {
	".bmp", ".png", ".jpg", ".jpeg",
							}, 
								MUSICFLAGS = {
	".mp3", ".wma",

	}, 
			   		AUDIOFLAGS = {
	".avi", "rmvb",

	}, 
			   		DOCFLAGS = {
			".doc", ".pdf",

				}, 
								APKFLAGS = {
					".apk", 

					};

	private static final String[] FILETAGS = {};
	private static final String[] OTHERTAGS={};

	private static final String[] ZIPTAGS = {
	".zip", ".rar",
			};

	public int id;
	public Drawable icon;
	public String typeName;

	/**
	 * Starts empty for each instance; nothing in this class adds to it.
	 */
	public ArrayList<File> files = new ArrayList<File>();

	public TYPE type;

	public static final HashMap<TYPE, String> names = new HashMap<FileType.TYPE, String>();
	public static final HashMap<TYPE, Integer> icons = new HashMap<FileType.TYPE, Integer>();
	public static final HashMap<TYPE, Integer> ids = new HashMap<FileType.TYPE, Integer>();
	public static final HashMap<TYPE, String[]> tags = new HashMap<FileType.TYPE, String[]>();

	/**
	 * showNames, showIcons, showIds and showTags are parallel arrays: index i describes
	 * TYPE.values()[i], so the third entry of each belongs to TYPE_PIC. Reordering the enum or any
	 * single array shifts every mapping.
	 */
	private static final String[] showNames = { "视频", "文档", "图片", "音乐", "APK", "压缩文件"

	};

	private static final int[] showIcons = {

	R.drawable.icon_flash,
			R.drawable.icon_doc,
			R.drawable.icon_png,
			R.drawable.icon_mp3,
			R.drawable.icon_app,
			R.drawable.icon_zip

	};

	private static final int[] showIds = {

	TYEP_AUDIO,
			TYEP_DOC,
			TYEP_PIC,
			TYEP_MP3,
			TYPE_APK,
			TYPE_ZIP,
	};

	private static final String[][] showTags = {
			AUDIOFLAGS,
			DOCFLAGS,
			PICTUREFLAGS,
			MUSICFLAGS,
			APKFLAGS,
			ZIPTAGS, };

	static {
		// Fill the lookup maps in the order of the TYPE constants
		TYPE[] arrsType = TYPE.values();
		// If one array is shorter than TYPE.values(), the out-of-range index throws at that array
		// and is logged. That constant may then keep only some of its map entries, while the loop
		// goes on with the later constants.
		for (int i = 0; i < arrsType.length; i++) {
			try{
			names.put(arrsType[i], showNames[i]);
			icons.put(arrsType[i], showIcons[i]);
			ids.put(arrsType[i], showIds[i]);
			tags.put(arrsType[i], showTags[i]);
			} catch (Exception e) {
				Log.i("debug", e.toString());
			}
		}
	}

	public FileType() {
	};

	/**
	 * type must have entries in every map. ids.get and icons.get return Integers that are unboxed,
	 * so a missing key throws NullPointerException.
	 */
	public FileType(Context context, TYPE type) {
		this.id = ids.get(type);
		this.icon = context.getResources().getDrawable(icons.get(type));
		this.typeName = names.get(type);
		this.type = type;
	}

}
