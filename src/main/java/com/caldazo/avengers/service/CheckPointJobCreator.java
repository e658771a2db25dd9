/*
 * Maps the "JobCheckPoint" tag to a new CheckPointJob; any other tag gets null.
 */
package com.caldazo.avengers.service;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class CheckPointJobCreator implements JobCreator {

  @Override
  public Job create(String tag) {
    switch (tag) {
      case "JobCheckPoint":
        return new CheckPointJob();
      default:
        return null;
    }
  }
}
