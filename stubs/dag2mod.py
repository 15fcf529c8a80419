#!/usr/bin/env python3
# Stand-in for an export converter: prints a problem in the stand-ins' .dag format
# (see dagformat.py) as a model in the small AMPL subset that ampl.py reads.
# Usage: dag2mod.py <problem>.dag   (the model goes to standard output)
import math
import sys

sys.dont_write_bytecode = True
import dagformat


def main(args):
    if len(args) != 1:
        sys.stderr.write("usage: dag2mod.py <problem>.dag\n")
        return 2
    try:
        problem = dagformat.read(args[0])
    except (OSError, dagformat.DagError) as e:
        sys.stderr.write("%s: %s\n" % (args[0], e))
        return 1
    print("# " + problem.name)
    for name, lower, upper in problem.variables:
        bounds = []
        if lower != -math.inf:
            bounds.append(">= %r" % lower)
        if upper != math.inf:
            bounds.append("<= %r" % upper)
        print("var %s%s;" % (name, " " + ", ".join(bounds) if bounds else ""))
    if problem.objective is not None:
        print("minimize objective: %s;" % problem.objective.text.replace("**", "^"))
    for name, expression, relation, number in problem.constraints:
        print("subject to %s: %s %s %r;" % (name, expression.text.replace("**", "^"),
                                           "=" if relation == "==" else relation, number))
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))
