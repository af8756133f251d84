/*
 * Declares blocking operations on stored notes: inserts, deletes by object, key or key list,
 * update, and reads of single notes, lists, pages, counts and keyword matches. No method is
 * suspending, so each caller picks the thread it runs on.
 */
package com.syteza.notes.data.repository

import com.syteza.notes.data.entity.Note

interface DbRepository {
    fun insert(note: Note): Long

    fun insertAll(vararg note: Note)

    fun delete(note: Note): Int

    fun deleteById(id: String): Int

    fun deleteByUuid(id: String): Int

    fun deleteAll(): Int

    /**
     * Takes numeric ids, unlike deleteById, which takes a string.
     */
    fun deleteByIds(ids: List<Long>): Int

    fun update(note: Note): Int

    fun getAll(): List<Note>

    /**
     * 根据uuid列表查询便签
     */
    fun getNoteByUuids(ids: List<String>): List<Note>

    /**
     * 根据主键id查询便签
     */
    fun getById(id: String): Note

    /**
     * 根据uuid查询便签
     */
    fun getByUuid(uuid: String): Note

    /**
     * 获取最新的一个便签
     */
    fun getLatestNoteInfo(): Note

    /**
     * 获取最新的10个便签
     */
    fun getLatestTenNoteInfo(): List<Note>

    /**
     * 按关键字搜索便签
     */
    fun searchByKeyword(text: String): List<Note>

    /**
     * 分页查询
     */
    fun getByLimit(start: Int, end: Int): List<Note>

    /**
     * 获取所有的便签数量
     */
    fun getAllCount(): Int

    /**
     * 根据key和value查询便签
     */
    fun getByKey(key: String, value: String): Note
}
