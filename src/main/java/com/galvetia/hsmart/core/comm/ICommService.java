package com.galvetia.hsmart.core.comm;

import java.util.List;

/*
 * 이 클래스는 앱서비스가 사용할 네트워크 서비스이다. 현재는 http 만 지원 하지만 
 * 다른 서비스를 지원해야 할경우 이 인터페이스를 implements 해서 새로운 service 클래스를 만들고 
 * CommManager에 추가 한다. 
 */
public interface ICommService {
    
	/**
	 * 작업 설명 : 통신서비스에서 메세지를 보내고 응답 받는 메소드 
	 * @param 전송할 메세지.
	 * @return 응답 메세지.
	 */
	public Object send(Object message) throws Exception;

	/**
	 * 작업 설명 : 플랫폼 사용시 서버에서 쿠키를 받을때 사용 하는 메소드
	 * @return List
	 */
	public List getCookie()throws Exception;
	/**
	 * 작업 설명 : socket connect시 timeout을 재지정하는 메소드.
	 * @param setValue, 설정할 connect timeOut 값. 기본값 15초.
	 * @return 설정된 connection TimeOut 값.
	 */
	public int setConnectTimeOut(int setValue);

	/**
	 * 작업 설명 : socket so timeout을 재지정하는 메소드.
	 * @param setValue, 설정할 so timeOut 값. 기본값 60초.
	 * @return 설정된 so TimeOut 값.
	 */
	public int setReadTimeOut(int setValue);
	
	/**
	 * 작업 설명 : socket connect timeout, so timeout을 재지정하는 메소드.
	 * @param setConnectValue, 설정할 connect timeOut 값. 기본값 15초.
	 * @param setReadValue, 설정할 so timeOut 값. 기본값 60초.
	 * @return 설정 여부.
	 */
	public boolean setTimeOut(int setConnectValue, int setReadValue);
	
	/**
	 * 작업 설명 : socket read timeout을 얻어오는 메소드.
	 * @return 설정된 read TimeOut 값.
	 */
	public int getSoTimeout();
	
	/**
	 * 작업 설명 : socket connect timeout을 얻어오는 메소드.
	 * @return 설정된 connect TimeOut 값.
	 */
	public int getConnectionTimeout();

}
