package com.example.printer_manager.greenprinter

import k4.a_2 as StateSubject

/**
 * Being top-level, one instance is shared by all callers. It is created with "{}", an empty JSON
 * object string.
 */
val signalObserver: StateSubject<String> = StateSubject.d<String>("{}")
