// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.activeobjects.external;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.java.ao.EntityManager;
import net.java.ao.Query;
import net.java.ao.RawEntity;
import net.java.ao.schema.PrimaryKey;
import net.java.ao.schema.UnderscoreFieldNameConverter;
import net.java.ao.schema.UnderscoreTableNameConverter;

/** Hands on to Active Objects' EntityManager over an in-memory HSQLDB database of its own. */
public class ActiveObjects {
    private static final AtomicInteger DATABASES = new AtomicInteger();

    private final EntityManager entityManager;

    /**
     * Unlike the library's ActiveObjects, which the plugin framework supplies, each instance here
     * opens a fresh in-memory HSQLDB database named by a counter.
     */
    public ActiveObjects() {
        entityManager = new EntityManager("jdbc:hsqldb:mem:ao" + DATABASES.incrementAndGet(), "sa", "");
        entityManager.setFieldNameConverter(new UnderscoreFieldNameConverter(true));
        entityManager.setTableNameConverter(new UnderscoreTableNameConverter(true));
    }

    @SafeVarargs
    public final void migrate(Class<? extends RawEntity<?>>... entities) {
        try {
            entityManager.migrate(entities);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Later Active Objects reads a null primitive column as its type's default; 0.8.2 fails, so rows start with it. */
    public <T extends RawEntity<K>, K> T create(Class<T> type) {
        // Unlike the library's create, no DBParam values can be passed. Each non-key primitive
        // getter starts at its type's default, for example 0 for int or false for boolean.
        Map<String, Object> defaults = new HashMap<>();
        for (Method method : type.getMethods()) {
            Class<?> returnType = method.getReturnType();
            if (method.getParameterCount() == 0 && returnType.isPrimitive() && returnType != void.class
                    && !method.isAnnotationPresent(PrimaryKey.class)) {
                defaults.put(entityManager.getFieldNameConverter().getName(method), Array.get(Array.newInstance(returnType, 1), 0));
            }
        }
        try {
            return entityManager.create(type, defaults);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T extends RawEntity<K>, K> T get(Class<T> type, K key) {
        return entityManager.get(type, key);
    }

    public <T extends RawEntity<K>, K> T[] find(Class<T> type) {
        try {
            return entityManager.find(type);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T extends RawEntity<K>, K> T[] find(Class<T> type, Query query) {
        try {
            return entityManager.find(type, query);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public void delete(RawEntity<?>... entities) {
        try {
            entityManager.delete(entities);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
