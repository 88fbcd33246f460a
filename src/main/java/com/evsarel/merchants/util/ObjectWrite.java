/*
 * Persists the payment channel list as one serialized ArrayList in a fixed file under the app's
 * files directory, and reads it back. Calling write with null removes the file, so getChannelList
 * then returns null, which it also returns on any read failure. Errors in both directions are
 * logged and never thrown.
 */
package com.evsarel.merchants.util;

import android.content.Context;

import com.evsarel.merchants.bean.PaychannelV2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录时返回的通道列表, 序列化保存在应用的 files 目录下
 */
public class ObjectWrite {

	private static final String CHANNEL_FILE = "channel_list";

	public static void write(Context context, List<PaychannelV2> list) {
		File file = new File(context.getFilesDir(), CHANNEL_FILE);
		// Deleting the file instead of writing an empty list lets readers tell "nothing stored"
		// (null) apart from an empty list.
		if (list == null) {
			file.delete();
			return;
		}
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file));
			// Copying into an ArrayList makes the stored object match the ArrayList cast in
			// getChannelList, whatever List type the caller passed in.
			out.writeObject(new ArrayList<PaychannelV2>(list));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 没有保存过或读取失败时返回 null
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<PaychannelV2> getChannelList(Context context) {
		File file = new File(context.getFilesDir(), CHANNEL_FILE);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return (ArrayList<PaychannelV2>) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
