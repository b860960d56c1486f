/*
 * Plain mutable holder for one row of a download list: file name, completion flag, icon value and
 * percent. The setters do no checks, so the ranges stated on the fields are not enforced here.
 */
package com.galvetia.hsmart.download;

/**
 * 다운로드 목록의 한 항목
 * <p> DownloadListActivity가 다운로드 브로드캐스트(fileName, icon, percent, complete)와
 * 다운로드 폴더의 파일로 채운다. </p>
 */
public class DownloadObject {

	/** 다운로드 폴더 안의 파일 이름 */
	private String fileName;
	/** 다운로드 완료 여부 */
	private boolean complete;
	/** 진행 애니메이션 단계 (stat_sys_download_anim0..5) */
	private int icon;
	/** 진행률 (0..100) */
	private int percent;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}
}
