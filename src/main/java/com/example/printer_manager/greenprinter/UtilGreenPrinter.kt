/*
 * Holds one shared RxJava BehaviorSubject of strings that replays the latest value, starting with
 * "{}", to each new subscriber.
 */
package com.example.printer_manager.greenprinter

import io.reactivex.rxjava3.subjects.BehaviorSubject

val signalObserver: BehaviorSubject<String> = BehaviorSubject.createDefault<String>("{}")
