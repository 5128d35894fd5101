package workcore

import java.util.concurrent.Executor

/** The work configuration: the executor that runs work and its follow-ups. */
class WorkConfig(val executor: Executor)
