package org.cocos2dx.lib;

import java.io.File;
import java.io.IOException;

public class Cocos2dxAndroidFile {
	private BinaryReadWrite mBinaryReadWrite = new BinaryReadWrite();
	
	public void searchFile(String curPathName){
		File[]  fileLists = new File(curPathName).listFiles();
		// A path that is not a readable folder is answered with empty lists.
		if(fileLists == null){
			fileLists = new File[0];
		}
		
		String[] nameAry = new String[fileLists.length];
		int[] typeAry = new int[fileLists.length];
		String[] pathAry = new String[fileLists.length];
		
		for(int i = 0 ;i<fileLists.length ; i++){
			nameAry[i] = fileLists[i].getName();
			// Type flag for native code: -1 for a directory, 1 for anything else. The three arrays
			// share the same index.
			typeAry[i] = (fileLists[i].isDirectory() == true ? -1 : 1);
			pathAry[i] = fileLists[i].getAbsolutePath();
		}
		
		filePatchSearchCallback(nameAry, typeAry, pathAry);
	}
	
	public static void callSearFile(String curPathName){
		Cocos2dxActivity.getContext().getCocos2dxAndroidFile().searchFile(curPathName);
	}
	
	public void writerDat(String pathFileName , byte[]byteAry){
		mBinaryReadWrite.init(pathFileName);
		mBinaryReadWrite.writeBinaryStream(byteAry);
	}
	
	/**
	 * Native code gets the file's bytes through readFileCallback. A file created by init is empty,
	 * so it yields an empty array, as does a file that cannot be opened.
	 */
	public void readerDat(String pathFileName) throws IOException{
		mBinaryReadWrite.init(pathFileName);
		readFileCallback(mBinaryReadWrite.readBinaryStream());
	}
	/**
	 * Writes the string's bytes in the default charset, replacing any existing content.
	 */
	static void saveFile(String pathFileName,String content){
		Cocos2dxActivity.getContext().getCocos2dxAndroidFile().writerDat(pathFileName,content.getBytes());
	}

	static void readFile(String pathFileName) throws IOException{
		Cocos2dxActivity.getContext().getCocos2dxAndroidFile().readerDat(pathFileName);
	}
	
	public static native void readFileCallback(byte[] byteAry);
	
	public static native void filePatchSearchCallback(String[] nameAry,int[] fileAry,String[] pathAry);
}
