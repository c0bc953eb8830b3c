package com.normetor.ottfs.offline.db.converter;

/**
 * Abstract type with no members of its own.
 */
public abstract class ConverterBase {
}
