#!/usr/bin/env python3
# Stand-in for a solver: a small sample solver with the three steps a configured solver has.
#   samplesolver.py convert <problem>.dag <input>.smp
#       writes the problem (stand-ins' .dag format, see dagformat.py) in its own input format:
#       JSON with the variables, the objective and the constraints as lower <= g(x) <= upper
#   samplesolver.py solve <input>.smp <output>.out <time limit in seconds> <strategy>
#       searches for a minimum: penalty method (quadratic penalty on the violations, weight
#       raised stage by stage) with a pattern search in each stage; strategy 'local' searches
#       once from the centre of the box, 'multistart' from random points until five starts in a
#       row bring no better point, or the time limit is reached; writes its log and best point
#   samplesolver.py analyze <output>.out <result>.res
#       writes the result: obj, time, modelstatus (1 local, -1 local at timeout, -2 nothing at
#       timeout, -3 infeasible: no feasible point found) and the point as '<variable> <value>'
import json
import math
import random
import sys
import time

sys.dont_write_bytecode = True
import dagformat

STALL_STARTS = 5
WEIGHTS = [10.0 ** k for k in range(1, 10)]


def convert(dag, smp):
    problem = dagformat.read(dag)
    rows = []
    for name, expression, relation, number in problem.constraints:
        lower = -math.inf if relation == "<=" else number
        upper = math.inf if relation == ">=" else number
        rows.append({"name": name, "g": expression.text, "lower": lower, "upper": upper})
    data = {"name": problem.name,
            "variables": [{"name": n, "lower": lo, "upper": up} for n, lo, up in problem.variables],
            "objective": None if problem.is_csp() else problem.objective.text,
            "constraints": rows}
    with open(smp, "w") as f:
        json.dump(data, f, indent=1)


class Model:
    """The input of a solve: evaluation of the objective and the violations of a point."""

    def __init__(self, data):
        self.names = [v["name"] for v in data["variables"]]
        self.lower = [v["lower"] for v in data["variables"]]
        self.upper = [v["upper"] for v in data["variables"]]
        self.objective = data["objective"] and dagformat.Expression(data["objective"], self.names)
        self.rows = [(dagformat.Expression(c["g"], self.names), c["lower"], c["upper"])
                     for c in data["constraints"]]
        self.evaluations = 0

    def evaluate(self, x):
        """Returns (objective, squared violations, largest relative violation) at x."""
        self.evaluations += 1
        point = dict(zip(self.names, x))
        f = self.objective.value(point) if self.objective else 0.0
        squares = 0.0
        worst = 0.0
        for g, lower, upper in self.rows:
            value = g.value(point)
            if math.isnan(value):
                amount, scale = math.inf, 1.0
            else:
                amount = max(lower - value, value - upper, 0.0)
                scale = max(1.0, abs(lower if value < lower else upper))
            squares += amount * amount
            worst = max(worst, amount / scale)
        if math.isnan(f):
            f = math.inf
        return f, squares, worst

    def box(self, i):
        """The search range of variable i: its bounds, an infinite one replaced by a finite one
        at least 20 away from the other bound and beyond -10 or 10."""
        lower = self.lower[i] if self.lower[i] != -math.inf else min(-10.0, self.upper[i] - 20.0)
        upper = self.upper[i] if self.upper[i] != math.inf else max(10.0, lower + 20.0)
        return lower, upper


def pattern_search(model, x, weight, deadline):
    """Pattern search (compass steps along the variables, then moves along the last progress) on
    objective + weight * squared violations; returns (x, timed out)."""
    widths = [b - a for a, b in (model.box(i) for i in range(len(x)))]

    def merit(y):
        f, squares, _ = model.evaluate(y)
        return f + weight * squares

    def explore(y, value, step):
        for i in range(len(y)):
            for sign in (1.0, -1.0):
                z = list(y)
                z[i] = min(max(y[i] + sign * step * widths[i], model.lower[i]), model.upper[i])
                candidate = merit(z)
                if candidate < value:
                    y, value = z, candidate
                    break
        return y, value

    value = merit(x)
    step = 0.1
    while step > 1e-11:
        if time.monotonic() > deadline:
            return x, True
        y, better = explore(x, value, step)
        if better < value:
            while better < value and time.monotonic() <= deadline:
                moved = [min(max(2 * b - a, lo), up)
                         for a, b, lo, up in zip(x, y, model.lower, model.upper)]
                x, value = y, better
                y, better = explore(moved, merit(moved), step)
        else:
            step /= 2
    return x, False


def search(model, x, deadline):
    """The penalty method from x; returns (x, objective, feasible, timed out)."""
    timed_out = False
    for weight in WEIGHTS:
        x, timed_out = pattern_search(model, x, weight, deadline)
        if timed_out:
            break
    f, _, worst = model.evaluate(x)
    # a tenth of the checker's tolerance, so that a point called feasible passes the check
    return x, f, worst <= dagformat.TOLERANCE / 10 and f < math.inf, timed_out


def solve(smp, out, limit, strategy):
    started = time.monotonic()
    deadline = started + limit
    with open(smp) as f:
        data = json.load(f)
    model = Model(data)
    rng = random.Random(1)
    boxes = [model.box(i) for i in range(len(model.names))]
    best = None        # (objective, x) of the best feasible point
    closest = None     # (largest violation, x) when no feasible point was found
    starts = 0
    stall = 0
    timed_out = False
    while not timed_out and stall < STALL_STARTS:
        if strategy == "local":
            x = [(a + b) / 2 for a, b in boxes]
        else:
            x = [rng.uniform(a, b) for a, b in boxes]
        starts += 1
        x, f, feasible, timed_out = search(model, x, deadline)
        stall += 1
        if feasible and (best is None or f < best[0] - 1e-9 * max(1.0, abs(best[0]))):
            best = (f, x)
            stall = 0
        if not feasible:
            worst = model.evaluate(x)[2]
            if closest is None or worst < closest[0]:
                closest = (worst, x)
        if strategy == "local" or (best is not None and model.objective is None):
            break
    elapsed = time.monotonic() - started
    if best is not None:
        result = "timeout-feasible" if timed_out else "feasible"
        objective, x = best
    else:
        result = "timeout-none" if timed_out else "infeasible"
        objective, x = math.inf, closest[1] if closest else None
    lines = ["solver samplesolver", "problem " + data["name"], "strategy " + strategy,
             "starts %d" % starts, "evaluations %d" % model.evaluations,
             "elapsed %.3f" % elapsed, "result " + result, "objective %r" % objective]
    if x is not None:
        lines += ["x %s %r" % (n, v) for n, v in zip(model.names, x)]
    with open(out, "w") as f:
        f.write("\n".join(lines) + "\n")


def analyze(out, res):
    log = {}
    point = []
    with open(out) as f:
        for line in f:
            parts = line.split()
            if len(parts) == 3 and parts[0] == "x":
                point.append((parts[1], parts[2]))
            elif len(parts) == 2:
                log[parts[0]] = parts[1]
    codes = {"feasible": 1, "timeout-feasible": -1, "timeout-none": -2, "infeasible": -3}
    if log.get("result") not in codes:
        raise ValueError(out + ": no result line")
    lines = []
    if log["result"] in ("feasible", "timeout-feasible"):
        lines.append("obj = " + log["objective"])
    lines.append("time = " + log["elapsed"])
    lines.append("modelstatus = %d" % codes[log["result"]])
    # the point only with a feasible result; an infeasibility claim comes without one
    if log["result"] in ("feasible", "timeout-feasible"):
        lines += ["%s %s" % p for p in point]
    with open(res, "w") as f:
        f.write("\n".join(lines) + "\n")


def main(args):
    try:
        if len(args) == 3 and args[0] == "convert":
            convert(args[1], args[2])
        elif len(args) == 5 and args[0] == "solve" and args[4] in ("local", "multistart"):
            solve(args[1], args[2], float(args[3]), args[4])
        elif len(args) == 3 and args[0] == "analyze":
            analyze(args[1], args[2])
        else:
            sys.stderr.write("usage: samplesolver.py convert <dag> <smp> | solve <smp> <out> "
                             "<seconds> local|multistart | analyze <out> <res>\n")
            return 2
    except (OSError, ValueError, KeyError, dagformat.DagError) as e:
        sys.stderr.write("%s\n" % e)
        return 1
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))
