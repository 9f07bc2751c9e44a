package org.cocos2dx.lib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BinaryReadWrite {
	private DataInputStream dis = null; 
	private DataOutputStream dos = null; 
	private String mPathFileName = null;
	/**
	 * Closes the previous call's stream, creates the file if it is missing and opens it for reading.
	 * mPathFileName and dis stay null on any failure, which makes later writes do nothing and reads
	 * empty.
	 */
	public void init(String pathFileName){
		mPathFileName = null;
		try {
			if(dis != null){
				dis.close();
				dis = null;
			}
			if(!(new File(pathFileName)).exists()){
				(new File(pathFileName)).createNewFile();
			}
			dis = new DataInputStream(new FileInputStream((new File(pathFileName))));
			// The output stream is opened only when writing, so reading does not truncate the file
			mPathFileName = pathFileName;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void writeBinaryStream(byte[] byteAry){
		try {
			if(mPathFileName != null){
				// Each write opens a new stream, so the whole file is replaced by byteAry.
				dos=new DataOutputStream(new FileOutputStream((new File(mPathFileName))));
				try {
					dos.write(byteAry);  
					dos.flush(); 
				} finally {
					dos.close(); 
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public byte[] readBinaryStream() throws IOException{
		byte[] byteAry = new byte[dis != null ? dis.available() : 0];
		try {
			if(dis != null){
				dis.readFully(byteAry);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return byteAry;
	}
}
