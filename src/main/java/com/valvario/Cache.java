/*
 * Key-value cache contract with one lookup and one store operation; implementations decide
 * eviction.
 */
package com.valvario;

/**
 * 缓存对象接口
 */
public interface Cache<E1, E2> {
    
    E2 get(E1 k);
    
    void put(E1 k, E2 v);
}
