// Stand-in for InMobi's PublisherCallbacks (com.inmobi.ads.controllers.PublisherCallbacks), used
// only as a type by app.tasks2.ResultTask.
package com.inmobi.ads.controllers;

public abstract class PublisherCallbacks {
}
