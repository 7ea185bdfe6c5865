/*
 * Generic contract for sending one message of type T.
 */
package com.valbetor.funcpub.sender;

/**
 * 消息发送器接口，用于封装消息发送代码，提供一个一致的接口
 */
public interface ISender<T> {
    
	public void send(T t);
    
}
