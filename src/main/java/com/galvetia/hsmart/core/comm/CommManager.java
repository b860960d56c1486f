package com.galvetia.hsmart.core.comm;

import java.util.HashMap;

/*
 * 이 클래스는 통신 서비스를 관리하는 클래스이다.
 */
public class CommManager {
	/*
	 * 현재 http 통신서비스를 지원한다.  
	 */
	public static final String	HTTPSERVICE	= "http";		
	private final HashMap		services;
	/**
	 * Created once when the class loads, so getInstance needs no locking and every caller shares
	 * the same service map.
	 */
	private static final CommManager instance = new CommManager();
	
	/**
	 * 작업 설명 : 통신 서비스를 관리하는 클래스의 생성자 
	 */
	private CommManager(){
		services = new HashMap();
		// 현재 http 통신서비스를 지원.
		services.put(HTTPSERVICE, new HttpService());
	}
	/**
	 * 작업 설명 : 통신 서비스 관리 클래스를 반환하는 메소드 
	 * @return 통신 서비스를 관리하는 클래스 
	 */
	public static CommManager getInstance(){
		return instance;
	}
	
	/**
	 * 작업 설명 : 사용할 통신서비스 클래스를 반환하는 메소드 
	 * @param serviceName
	 * @return 통신 service 클래스 
	 */
	public ICommService getService(String serviceName){
		// Returns null for a name never registered or since removed.
		return (ICommService)services.get(serviceName);
	}
	
	/**
	 * 작업 설명 : 새로운 통신 서비스 클래스를 추가 하는 메소드 
	 * @param serviceName, ICommService implements 한 클래스  
	 */
	public void registerService(String serviceName, ICommService service){
		// A null service is ignored, so any entry already stored under that name stays in place.
		if(service==null){
			return;
		}
		services.put(serviceName, service);
	}
	
	/**
	 * 작업 설명 : 현재 등록된 통신 서비스 클래스를 제거 하는 메소드 
	 * @param serviceName
	 */
	public void unregisterService(String serviceName){
		services.remove(serviceName);
	}
}
