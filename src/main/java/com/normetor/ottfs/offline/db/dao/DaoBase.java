package com.normetor.ottfs.offline.db.dao;

/**
 * Interface with no methods of its own.
 */
public interface DaoBase {
}
