package com.lorrirel.datasync_springboot.database.util;

import com.lorrirel.datasync_springboot.database.entities.CounterData;
import com.lorrirel.datasync_springboot.database.repos.CounterRepo;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Named counters kept in the database. An unknown counter is 0; increment adds one first, so the
 * first value it returns is 1. Callers serialize access (see CounterAccessor).
 */
@Service
public class Counters {
    private final CounterRepo mCounterRepo;

    @Autowired
    public Counters(CounterRepo counterRepo) {
        mCounterRepo = counterRepo;
    }

    @Transactional
    public long increment(String name) {
        CounterData counter = mCounterRepo.findOneByName(name);
        if (counter == null) {
            counter = CounterData.builder().name(name).value(0).build();
        }
        counter.setValue(counter.getValue() + 1);
        return mCounterRepo.save(counter).getValue();
    }

    @Transactional
    public long get(String name) {
        CounterData counter = mCounterRepo.findOneByName(name);
        return counter != null ? counter.getValue() : 0;
    }
}
