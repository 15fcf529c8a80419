#!/usr/bin/env python3
# Stand-in for the solution checker: checks the point of a result file (.res) against a
# problem in the stand-ins' .dag format (see dagformat.py).
# Usage: solcheck.py <problem>.dag <result>.res <target>/<name>
# The .res holds 'key = value' lines (obj, time, modelstatus, ...) and the point as
# '<variable> <value>' lines. Writes <target>/<name>.chk, one line:
#   <name> <number of constraints> <objective at the point> <total violation> <max violation>
#   <most violated constraint or bound, '-' when none>
# and <target>/<name>.inf, a short report. A violation within dagformat.TOLERANCE counts as 0.
# A result without a point (e.g. a claim of infeasibility) gets objective and violations inf.
import math
import os
import sys

sys.dont_write_bytecode = True
import dagformat


def read_result(path, problem):
    """Returns the 'key = value' entries and the point (None when it has no point lines)."""
    entries = {}
    point = {}
    names = problem.variable_names()
    with open(path) as f:
        for number, line in enumerate(f, 1):
            line = line.strip()
            if not line or line.startswith("#"):
                continue
            if "=" in line:
                key, _, value = line.partition("=")
                entries[key.strip()] = value.strip()
                continue
            parts = line.split()
            if len(parts) != 2 or parts[0] not in names:
                raise ValueError("line %d: expected '<variable> <value>': %s" % (number, line))
            point[parts[0]] = float(parts[1])
    if not point:
        return entries, None
    missing = [n for n in names if n not in point]
    if missing:
        raise ValueError("the point lacks " + ", ".join(missing))
    return entries, point


def main(args):
    if len(args) != 3:
        sys.stderr.write("usage: solcheck.py <problem>.dag <result>.res <target>/<name>\n")
        return 2
    dag, res, target = args
    try:
        problem = dagformat.read(dag)
        entries, point = read_result(res, problem)
    except (OSError, ValueError, dagformat.DagError) as e:
        sys.stderr.write("%s\n" % e)
        return 1
    name = os.path.basename(target)
    report = ["problem %s (%d variables, %d constraints%s)" % (
                  problem.name, len(problem.variables), len(problem.constraints),
                  ", CSP" if problem.is_csp() else ""),
              "result " + res]
    report += ["  %s = %s" % item for item in entries.items()]
    if point is None:
        objective = violation = maxviolation = math.inf
        worst = "-"
        report.append("no point given: nothing to check")
    else:
        objective = problem.objective_value(point)
        if math.isnan(objective):
            objective = math.inf
        found = problem.violations(point)
        violation = sum((amount for _, amount in found), 0.0)
        maxviolation = max([amount for _, amount in found], default=0.0)
        worst = max(found, key=lambda item: item[1])[0] if found else "-"
        report.append("point " + " ".join("%s=%r" % (n, point[n]) for n in problem.variable_names()))
        report.append("objective at the point %r" % objective)
        for cname, expression, relation, number in problem.constraints:
            report.append("  %s: %r %s %r" % (cname, expression.value(point), relation, number))
        for vname, amount in found:
            report.append("violated: %s by %r" % (vname, amount))
        report.append("feasible within tolerance %g" % dagformat.TOLERANCE if not found
                      else "infeasible: total violation %r" % violation)
    try:
        with open(target + ".chk", "w") as f:
            f.write("%s %d %r %r %r %s\n" % (name, len(problem.constraints), objective,
                                             violation, maxviolation, worst))
        with open(target + ".inf", "w") as f:
            f.write("\n".join(report) + "\n")
    except OSError as e:
        sys.stderr.write("%s\n" % e)
        return 1
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))
